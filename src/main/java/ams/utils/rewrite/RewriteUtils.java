package ams.utils.rewrite;

/**
 * Rewriting utilities.
 */
public class RewriteUtils {

    /**
     * Repeatedly rewrite the target using the given rewriter until no rewriting applies.
     * @param rewriter the rewriter
     * @param target the rewriting target
     * @return the rewriting duration in milliseconds
     */
    public static <L> long rewriteInf(ams.core.IRewriter<L> rewriter, L target) {
        long ms = System.currentTimeMillis();
        // This loop never ends while the rewriter keeps returning true. The duration is wall-clock
        // time.
        while (true) {
            if (!rewriter.rewrite(target))
                break;
        }
        return System.currentTimeMillis() - ms;
    }

}
