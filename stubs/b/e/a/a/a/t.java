// Stand-in for the Twitter Kit sign-in SDK, under the obfuscated name the code uses:
// t = TwitterException.
package b.e.a.a.a;

public class t extends RuntimeException {
	public t(String message) {
		super(message);
	}
}
