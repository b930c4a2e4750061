import static org.junit.Assert.*;

import org.junit.Test;

/** The remaining-time text of timed counters. */
public class CountdownTimerTest
{
	@Test
	public void countdownFormatsTenthsAsHoursMinutesSeconds()
	{
		CountdownTimer timer = new CountdownTimer();
		timer.timed = true;
		timer.totalSeconds = 37260;
		assertEquals("01:02:06", timer.formatRemaining(0));
		assertEquals("00:00:00", timer.formatRemaining(37255));
		timer.timed = false;
		assertEquals("", timer.formatRemaining(0));
	}
}
