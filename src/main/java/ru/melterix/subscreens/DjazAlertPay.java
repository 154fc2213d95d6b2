/*
 * Builds a two-button dialog with DjazCommon's builder, shows it at once and then rescales its
 * fonts. The caller keeps no handle to the dialog.
 */
package ru.melterix.subscreens;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import ru.melterix.common.DjazCommon;
import ru.melterix.tv.Billing;

/**
 * The "Полная версия" dialog, shown by the constructor. "Купить" starts the store's purchase
 * through Billing, which alone decides whether the full version is set.
 */
public class DjazAlertPay {

	public DjazAlertPay(Context context, final Billing billing) {
		AlertDialog.Builder alert = DjazCommon.getAlertDialogBuilder(context, "Полная версия");
		alert.setMessage("Полная версия отключает рекламу и открывает автообновление телепрограммы.");
		alert.setPositiveButton("Купить", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// With no Billing the buy button only closes the dialog.
				if (billing != null)
					billing.Buy();
			}
		});
		alert.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog dialog = alert.create();
		dialog.show();
		// Called after show(), when the dialog's views exist and can be resized.
		DjazCommon.changeFontSize(context, dialog);
	}
}
