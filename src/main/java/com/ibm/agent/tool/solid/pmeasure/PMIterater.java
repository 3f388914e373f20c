package com.ibm.agent.tool.solid.pmeasure;

/**
 * "iterate" statement.
 * 
 * The child statements are performed repeatedly. The number of loops is
 * either a fixed number or the value of a parameter.<br>
 * While running, a PMIterater can be referred from the parameters by using
 * "$" and the number of the iterate; its value is the current loop count.<br>
 */
public class PMIterater extends PMStatement {
	/**
	 * Fixed loop count, used unless loopValiable is set.
	 */
	int loop;
	String loopValiable;

	Integer label;
	int count = 0;

	/**
	 * setLoop
	 * 
	 * @param loop
	 *            int
	 */
	public void setLoop(int loop) {
		this.loop = loop;
	}

	/**
	 * setLoopValiable
	 * 
	 * @param s
	 *            String
	 */
	public void setLoopValiable(String s) {
		loopValiable = s;
	}

	/**
	 * setLabel
	 * 
	 * @param l
	 *            Integer
	 */
	public void setLabel(Integer l) {
		label = l;
	}

	/**
	 * getLabel
	 * 
	 * @return Integer
	 */
	public Integer getLabel() {
		return label;
	}

	/**
	 * execute
	 * 
	 * @param pm
	 *            PMeasure
	 * @throws Exception
	 */
	public void execute(PMeasure pm) throws Exception {

		// put into PMeasure
		pm.putIterater(this);

		// loop
		// loop value is given by value of loopValiable if it is set.
		int n = loop;
		// By now this iterater is registered, so children can read count through $label. The
		// parameter is parsed anew on every execute.
		if (loopValiable != null) {
			Param p = pm.getParam(loopValiable);
			if (p == null) {
				throw new Exception("no valiable: %" + loopValiable);
			}
			n = Integer.parseInt(p.getValue().toString());
		}

		// count runs 0 to n-1 and keeps n-1 afterwards. A count of 0 or less runs no pass.
		for (int i = 0; i < n; i++) {
			count = i;
			super.execute(pm);
		}

		// remove from PMeasure
		pm.removeIterater(this);
	}

	/**
	 * current loop count
	 * 
	 * @return int
	 */
	public int getCount() {
		return this.count;
	}
}
