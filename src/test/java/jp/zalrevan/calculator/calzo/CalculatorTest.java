package jp.zalrevan.calculator.calzo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;


import org.junit.Test;

import jp.zalrevan.calculator.calzo.application.CalzoApplication;

public class CalculatorTest extends AppTestBase {

	@Test
	public void startShowsSheetAndCalculatesThroughKeys() {
		launch();
		assertTrue(context instanceof CalzoApplication);
		assertNotNull(activity.findViewById(0));
		press(R.id.button_1_id, R.id.button_2_id, R.id.plus_button_id, R.id.button_3_id);
		assertEquals("15", answer());
	}
}
