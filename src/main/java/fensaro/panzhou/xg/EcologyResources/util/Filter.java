/*
 * Pairs an operator type string with a list of Filters entries, each reachable as a public field
 * or through its getter and setter.
 */
package fensaro.panzhou.xg.EcologyResources.util;

import java.util.List;

public class Filter
{
	public String operatorType;
	public List<Filters> filters;
	public String getOperatorType() {
		return operatorType;
	}
	public void setOperatorType(String operatorType) {
		this.operatorType = operatorType;
	}
	public List<Filters> getFilters() {
		return filters;
	}
	public void setFilters(List<Filters> filters) {
		this.filters = filters;
	}
	
	
}
