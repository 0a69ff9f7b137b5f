/*
 * Plain data holder for a query: an entity tag, a Filter and the list of result field names, all
 * public and null until set.
 */
package fensaro.panzhou.xg.EcologyResources.util;

import java.util.List;

/**
 * 查询条件：实体标识、过滤条件和返回字段
 */
public class Query
{
	public String entityTag;
	public Filter filter;
	public List<String> result;
	public void setEntityTag(String entityTag) {
		this.entityTag = entityTag;
	}
	public void setFilter(Filter filter) {
		this.filter = filter;
	}
	public void setResult(List<String> result) {
		this.result = result;
	}
}
