/*
 * Callback that takes one Object argument and returns an Object result.
 */
package callbacks;

public interface Callback1 {
	public abstract Object invoke(Object o1);
}
