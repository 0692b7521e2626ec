/*
 * Callback that takes two Object arguments and returns an Object result.
 */
package callbacks;

public interface Callback2 {
	public abstract Object invoke(Object o1, Object o2);
}
