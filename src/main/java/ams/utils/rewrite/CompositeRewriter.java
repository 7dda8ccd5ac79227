/*
 * Combines several rewriters into one that tries them in list order, stops at the first that
 * reports a rewrite, and returns false only when none applies.
 */
package ams.utils.rewrite;

import java.util.ArrayList;
import java.util.List;

public class CompositeRewriter<L, R extends ams.core.IRewriter<L>> implements ams.core.IRewriter<L> {
    
    protected List<R> rewriters;
    
    public CompositeRewriter() {
        this.rewriters = new ArrayList<R>();
    }
    
    public CompositeRewriter(List<R> subrewriters) {
        // The given list is stored without copying, so later changes to it take effect here.
        this.rewriters = subrewriters;
    }
    
    public void addSubRewriter(R rewriter) {
        if (rewriter != null)
            this.rewriters.add(rewriter);
    }
    
    public List<R> getSubRewriters() {
        return this.rewriters;
    }

    @Override
    public boolean rewrite(L target) {
        for (R rw: this.rewriters) {
            if (rw.rewrite(target))
                return true;
        }
        return false;
    }
    
}
