package com.velmetec.mobileapp.util.eagleeye;

import android.app.Activity;

import com.velmetec.mobileapp.java.RunnableP2;
import com.velmetec.mobileapp.models.EENDevice;
import com.velmetec.mobileapp.util.UtilRunnable;
import com.velmetec.mobileapp.view.ViewTextButtonWithCaption;
import com.velmetec.mobileapp.view.dialog.DialogRadioGroupCustom;
import com.velmetec.mobileapp.view.dialog.DialogRadioGroupCustomListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Device settings rows: a bandwidth row (a ViewTextButtonWithCaption) whose tap opens a list of
 * choices.
 */
public class UtilEEDevice {

	/**
	 * A bandwidth row for a setting with a range: the choices are its min and max and the steps
	 * between them (50 kb, 100 kb to 900 kb, 1 mb to 39 mb, in bytes), labelled as "50 kb", "2 mb".
	 */
	public static void initTBWC(Activity activity, ViewTextButtonWithCaption tbwc, EENDevice.PojoActiveSettings_RangeInt pas, String label, int currentValue, RunnableP2<Integer, String> runnableOnSuccess) {
		List<Integer> values = new ArrayList<>();
		values.add(pas.min);
		for (int step : getBandwidthSteps()) {
			if (step > pas.min && step < pas.max) {
				values.add(step);
			}
		}
		if (pas.max > pas.min) {
			values.add(pas.max);
		}

		List<String> labels = new ArrayList<>();
		for (int value : values) {
			labels.add(getBandwidthLabel(value));
		}
		initTBWC(activity, tbwc, label, values, labels, currentValue, runnableOnSuccess);
	}

	/**
	 * A row choosing one of values, shown by the labels at the same index. The caption starts at
	 * the label of currentValue (its own label when it is not a choice). OK passes the chosen
	 * value and label to runnableOnSuccess; the caller updates the caption.
	 */
	public static void initTBWC(Activity activity, ViewTextButtonWithCaption tbwc, String title, List<Integer> values, List<String> labels, int currentValue, RunnableP2<Integer, String> runnableOnSuccess) {
		int currentIndex = values.indexOf(currentValue);
		tbwc.setTVCaption(currentIndex >= 0 ? labels.get(currentIndex) : getBandwidthLabel(currentValue));

		tbwc.setOnClickListener(v -> {
			DialogRadioGroupCustom dialog = new DialogRadioGroupCustomListView(activity, title, labels, tbwc.getStringCaption());
			dialog.setDialogRadioGroupCustomListener(new DialogRadioGroupCustom.DialogRadioGroupCustomListener() {
				@Override
				public void onOk(int index, String value) {
					dialog.dismiss();
					UtilRunnable.runRunnableIfNotNull(runnableOnSuccess, values.get(index), value);
				}

				@Override
				public void onOk_EmptyList() {
					dialog.dismiss();
				}
			});
			dialog.show();
		});
	}

	/**
	 * Whole megabytes as "N mb", whole kilobytes as "N kb", anything else in bytes.
	 */
	private static String getBandwidthLabel(int bytes) {
		if (bytes != 0 && bytes % 1000000 == 0) {
			return (bytes / 1000000) + " mb";
		}
		if (bytes % 1000 == 0) {
			return (bytes / 1000) + " kb";
		}
		return bytes + " b";
	}

	private static List<Integer> getBandwidthSteps() {
		List<Integer> steps = new ArrayList<>();
		steps.add(50 * 1000);
		for (int i = 100 * 1000; i < 1000000; i += 100 * 1000) {
			steps.add(i);
		}
		for (int i = 1000000; i < 40000000; i += 1000000) {
			steps.add(i);
		}
		return steps;
	}
}
