package unnamed

import java.io.Serializable

// The arity is accepted but not stored.
public abstract class Lambda<R>(arity: Int) : ResultContinuation<R>, Serializable {
	/**
	 * The text comes from LambdaRenderer, not from the arity, which is never kept.
	 */
	public override fun toString(): String = LambdaRenderer.renderLambdaToString(this)
}
