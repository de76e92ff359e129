// Stand-in for the Twitter Kit sign-in SDK, under the obfuscated name the code uses:
// h<T> = Result; field a = data.
package b.e.a.a.a;

public class h<T> {
	public final T a;

	public h(T data) {
		a = data;
	}
}
