package com.zensadex.android.voicecontrolcommons.util;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import java.util.Arrays;

import net.dinglisch.android.tasker.TaskerIntent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskerVariablesTest {

	@Test
	public void eachElementOfAListGetsItsOwnVariable() {
		TaskerIntent intent = new TaskerIntent("Lights");
		AndroidUtils.putTaskerExtra(intent, "Rooms", Arrays.asList("kitchen", "hall"));

		Bundle variables = intent.getBundleExtra(TaskerIntent.EXTRA_LOCAL_VARIABLES);
		assertEquals("kitchen", variables.getString("%rooms0"));
		assertEquals("hall", variables.getString("%rooms1"));
	}
}
