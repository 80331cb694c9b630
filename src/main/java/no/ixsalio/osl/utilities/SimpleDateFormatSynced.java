/*
 * SimpleDateFormat subclass whose three-argument format and single-argument parse take the
 * instance lock, so those calls on one shared instance run one at a time.
 */
package no.ixsalio.osl.utilities;

import android.support.annotation.NonNull;

import java.text.FieldPosition;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * SimpleDateFormat whose format and parse methods are synchronized,
 * so one instance can be shared between threads.
 */
public class SimpleDateFormatSynced extends SimpleDateFormat {

	private static final long serialVersionUID = 1L;

	public SimpleDateFormatSynced(String pattern, TimeZone timeZone) {
		super(pattern);
		// A null time zone keeps the default zone the instance got from SimpleDateFormat.
		if (timeZone != null) {
			this.setTimeZone(timeZone);
		}
	}

	@Override
	public synchronized StringBuffer format(@NonNull Date date, @NonNull StringBuffer stringBuffer, @NonNull FieldPosition field) {
		return super.format(date, stringBuffer, field);
	}

	@Override
	public synchronized Date parse(String string) throws ParseException {
		return super.parse(string);
	}

}
