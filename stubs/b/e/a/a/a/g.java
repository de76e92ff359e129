// Stand-in for the Twitter Kit sign-in SDK, under the obfuscated name the code uses:
// g = SessionManager. a() = clearActiveSession(), c() = getActiveSession(). No session ever exists,
// so c() always returns null (signed out).
package b.e.a.a.a;

public class g {
	public void a() {
	}

	public u c() {
		return null;
	}
}
