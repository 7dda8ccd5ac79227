package ams.utils.rewrite;

/**
 * Rewriting listener. Capture events related to the rewriting process.
 * 
 * @param <L> the target type
 */
public interface IRewritingListener<L> {
    
    /**
     * Called on rewriting start.
     * @param target the rewriting target
     */
    public void onRewriteStart(L target); 
    
    /**
     * Called on rewriting finish.
     * @param target the rewriting target
     */
    public void onRewriteFinish(L target); 

}
