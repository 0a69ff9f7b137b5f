/*
 * Plain data holder for one filter condition: six public String fields, each also settable through
 * a setter, all null until set and never validated.
 */
package fensaro.panzhou.xg.EcologyResources.util;

/**
 * 单个过滤条件
 */
public class Filters
{
	public String type;
	public String subtype;
	public String operator;
	public String name;
	public String value;
	public String buffer;
	public void setType(String type) {
		this.type = type;
	}
	public void setSubtype(String subtype) {
		this.subtype = subtype;
	}
	public void setOperator(String operator) {
		this.operator = operator;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public void setBuffer(String buffer) {
		this.buffer = buffer;
	}
}
