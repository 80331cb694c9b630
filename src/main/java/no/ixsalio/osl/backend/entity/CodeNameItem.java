package no.ixsalio.osl.backend.entity;

/**
 * A code with its name, such as an airport's or an airline's. The parsers fill the fields
 * directly; the getters read the same fields.
 */
public class CodeNameItem
{
	public String code;
	public String name;

	public String getCode()
	{
		return code;
	}

	public String getName()
	{
		return name;
	}
}
