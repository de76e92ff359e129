// Stand-in for the Twitter Kit sign-in SDK, under the obfuscated name the code uses:
// s = TwitterCore. e() = getInstance(), f() = getSessionManager(). There is never a session.
package b.e.a.a.a;

public class s {
	private static s m_instance;
	private final g m_sessionManager = new g();

	public static synchronized s e() {
		if (m_instance == null) {
			m_instance = new s();
		}
		return m_instance;
	}

	public g f() {
		return m_sessionManager;
	}
}
