// Stand-in for the Twitter Kit sign-in SDK, under the obfuscated name the code uses:
// u = TwitterSession. c() = getUserName(). Never created by the stand-in.
package b.e.a.a.a;

public class u {
	private final String m_userName;

	public u(String userName) {
		m_userName = userName;
	}

	public String c() {
		return m_userName;
	}
}
