/*
 * Shared text symbols and integer result codes for the background tasks, where 0 means success and
 * -1 an unknown error.
 */
package no.ixsalio.osl.backend.statics;

public class StaticData {

	public final static String SYMBOL_DASH = "-";
	public final static String SYMBOL_EMPTY = "";
	
	public final static int RESULT_OK = 0;
	public final static int UNKNOWN_ERROR = -1;
	public final static int	EMPTY_DATA = 1;
	public final static int DATA_EXIST = 2;
	public static final int VALUE_DOESNT_EXIST = 3;
}
