/*
 * Management interface for ExaMonStats; it adds no members beyond those of StatsMBean.
 */
package com.ibm.agent.stats.examon;

import com.ibm.agent.stats.StatsMBean;

public interface ExaMonStatsMBean extends StatsMBean {

}
