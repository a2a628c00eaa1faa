/*
 * Holds two stateless helpers: one shows a modal message dialog with a single ok button, the other
 * formats a numeric string with grouping and two decimals.
 */
package com.veldanor.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.TextView;

import java.text.DecimalFormat;

public class Utils {
  public static String GUID = "00000000-0000-0000-0000-000000000000";
  public static void showMessageDialog(Context mContext, String msg)
  {
      AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
      // Back press and outside touch cannot close it; only the ok button dismisses.
      builder.setCancelable(false);
      TextView msgs = new TextView(mContext);

      msgs.setText(msg);
      msgs.setPadding(10, 28, 10, 10);
      msgs.setGravity(Gravity.CENTER);
      msgs.setTextSize(15);
      builder.setView(msgs);

      builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
              dialog.dismiss();
          }
      });

      final AlertDialog alert = builder.create();
      alert.show();

  }

  public static String getRoundOffValue(String number)
  {
      double value = Double.parseDouble(number);

      // The pattern fixes two fraction digits and groups by three: "1234567.456" gives
      // "1,234,567.46", while "0.5" gives ".50" since no integer digit is required.
      DecimalFormat df = new DecimalFormat("###,###,###,###,###.00");
      return df.format(value);
  }
}
