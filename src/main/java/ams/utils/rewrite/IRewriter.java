package ams.utils.rewrite;

/**
 * The result tells whether rewriting was applied to the target.
 */
public interface IRewriter<L> {
    
    /** apply rewriting to the specified target */
    public boolean rewrite(L target);

}
