package com.ibm.workplace.noteswc.util;

import org.eclipse.core.runtime.jobs.ISchedulingRule;

/**
 * The BatchJobScheduler provides rule for executing Jobs as per the batch size.
 * The Jobs scheduled with same rule will execute sequentially as per scheduled.
 * 
 */
public class BatchJobScheduler {

	private int batchSize = 0;
	private int startIndex = 0;
	ISchedulingRule[] jobRulesPool;
	
	public BatchJobScheduler(int batchSize) {
		this.batchSize = batchSize;
		this.jobRulesPool = null;
		
		// A batchSize of zero leaves the pool empty, so getPooledRule throws
		// ArrayIndexOutOfBoundsException. With a batchSize of 3, indexes go 0, 1, 2, 0, ...
		jobRulesPool = new BatchJobSchedulingRule[batchSize];
		for(int i=0;i<batchSize;i++) {
			jobRulesPool[i] = new BatchJobSchedulingRule();
		}
	}

	public ISchedulingRule getPooledRule() {
		return jobRulesPool[getIndex()];
	}

	private synchronized int getIndex() {
		if( startIndex == batchSize) {
			startIndex = 0;
		}
		return startIndex++;
	}
	
	/**
	 * A rule conflicts only with itself. contains accepts any pooled rule, so nesting between
	 * rules of the pool is allowed.
	 */
	private class BatchJobSchedulingRule implements ISchedulingRule {
	    
	    public boolean contains(ISchedulingRule rule) {
	      return rule instanceof BatchJobSchedulingRule;
	    }
	 
	    public boolean isConflicting(ISchedulingRule rule) {
	      if(rule == this)
	    	  return true;
	      return false;
	    }
	}
}
