// Stand-in for the licensing library's AESObfuscator (the library is served by no registry here).
// The policy stand-in keeps its response in memory and obfuscates nothing, so this holds nothing.
package com.google.android.vending.licensing;

public class AESObfuscator {
	public AESObfuscator(byte[] salt, String packageName, String deviceId) {
	}
}
