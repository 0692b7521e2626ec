/*
 * Callback that takes no arguments and returns an Object result.
 */
package callbacks;

public interface Callback0 {
	public abstract Object invoke();
}
