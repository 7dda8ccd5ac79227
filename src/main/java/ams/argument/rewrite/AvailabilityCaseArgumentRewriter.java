/*
 * Bundles seven micro rewriters into one composite that expands an argument's goal graph until no
 * goal is left to decompose. The constructor registers the rewriters in a fixed order and stamps
 * each with its position. rewriteInf runs a worklist over the argument's goal queue while holding
 * the assessment project's lock, and returns the elapsed milliseconds.
 */
package ams.argument.rewrite;

import ams.argument.Argument;
import ams.argument.rewrite.micro.ActorOperationalRewriter;
import ams.argument.rewrite.micro.AttackForOperationalGoalRewriter;
import ams.argument.rewrite.micro.AvailabilityActivityRewriter;
import ams.argument.rewrite.micro.MessageRoutedRewriter;
import ams.argument.rewrite.micro.MessageTransmissionRewriter;
import ams.argument.rewrite.micro.SystemComponentOperationalRewriter;
import ams.argument.rewrite.micro.WorkflowActionAvailabilityRewriter;
import ams.core.AbstractArgument;
import ams.core.ArgumentMicroRewriter;
import ams.utils.rewrite.CompositeRewriter;

import java.util.List;

public class AvailabilityCaseArgumentRewriter extends CompositeRewriter<AbstractArgument,ArgumentMicroRewriter> {

        public static final boolean DEBUG = false;
        
    /**
     * Registration order decides both the stamped indices and the order of the rewriters list.
     */
    public AvailabilityCaseArgumentRewriter() {
            addSubRewriter(new AvailabilityActivityRewriter());
            addSubRewriter(new WorkflowActionAvailabilityRewriter());
            addSubRewriter(new ActorOperationalRewriter());
            addSubRewriter(new SystemComponentOperationalRewriter());
            addSubRewriter(new MessageRoutedRewriter());
            addSubRewriter(new MessageTransmissionRewriter());
            addSubRewriter(new AttackForOperationalGoalRewriter());
            
            // Each rewriter's index field is set to its own position in the list.
            for(ArgumentMicroRewriter rewriter : getMicroRewriters())
                rewriter.index.set(rewriters.indexOf(rewriter));
    }
    
    public List<ArgumentMicroRewriter> getMicroRewriters(){
        return rewriters;
    }
    
    /**
     * Worklist algorithm
     */
    public long rewriteInf(Argument argument) {		
		// Locking the assessment project keeps rewriting from overlapping with any other code that
		// synchronizes on the same project.
		synchronized(argument.assessment_project) {
	        long start = System.currentTimeMillis();	        
	        	        
	        argument.initializeForRewriting();
	    	        
			System.out.println("Start rewriting graph");
			
			while (!argument.goal_queue.isEmpty()) {				
				// When no rewriter decomposes the head goal, that goal is polled so the loop can
				// advance. A true result leaves the queue as rewrite left it.
				if(!rewrite(argument)) { // no decomposition found
					if(!argument.goal_queue.isEmpty()) {						
						argument.goal_queue.poll();
					}
				}
			}

			// Called only after the queue has drained.
			argument.onRewritingFinish();
			
			return System.currentTimeMillis() - start;
		}
    }
}
