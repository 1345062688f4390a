package unnamed;

/**
 * One step of a call: gets the chain positioned after itself and returns the response, usually
 * by calling chain.proceed. IOExceptions leave undeclared.
 */
public interface Interceptor {
    /**
     * Must not return null: InterceptorChain.proceed throws on a null response.
     */
    Response intercept(InterceptorChain chain);
}
