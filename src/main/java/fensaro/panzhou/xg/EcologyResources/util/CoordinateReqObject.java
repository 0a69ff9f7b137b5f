/*
 * Carries a request's output format string and its Query, each reachable as a public field or
 * through its getter and setter.
 */
package fensaro.panzhou.xg.EcologyResources.util;

public class CoordinateReqObject 
{

	

	public String outputFormat;
	public Query query;
	
	public String getOutputFormat() {
		return outputFormat;
	}
	public void setOutputFormat(String outputFormat) {
		this.outputFormat = outputFormat;
	}

	public Query getQuery() {
		return query;
	}
	public void setQuery(Query query) {
		this.query = query;
	}

	
}
