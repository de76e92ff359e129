// Stand-in for the Twitter Kit sign-in SDK, under the obfuscated name the code uses:
// c_2<T> = Callback. c(t) = failure(TwitterException), d(h<T>) = success(Result<T>).
package b.e.a.a.a;

public abstract class c_2<T> {
	public abstract void c(t exception);

	public abstract void d(h<T> result);
}
