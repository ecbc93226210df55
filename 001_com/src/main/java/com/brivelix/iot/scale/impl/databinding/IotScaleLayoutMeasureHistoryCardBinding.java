/*
 * Binds a LinearLayout card holding three history rows and a more-history text, and exposes each
 * row as a nested IotScaleItemMeasureHistoryBinding rather than a plain view. inflate builds the
 * card from R.layout.iot_scale_layout_measure_history_card and passes it to bind. bind finds each
 * row container by id under the card, binds its contents at once through
 * IotScaleItemMeasureHistoryBinding.bind, and then finds tv_more_history. Each nested bind
 * searches only its own row, so the three rows can reuse the same child ids, such as tv_date,
 * without clashing.
 */
package com.brivelix.iot.scale.impl.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brivelix.iot.scale.impl.R;

public final class IotScaleLayoutMeasureHistoryCardBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final IotScaleItemMeasureHistoryBinding historyItem1;

  @NonNull
  public final IotScaleItemMeasureHistoryBinding historyItem2;

  @NonNull
  public final IotScaleItemMeasureHistoryBinding historyItem3;

  @NonNull
  public final TextView tvMoreHistory;

  private IotScaleLayoutMeasureHistoryCardBinding(@NonNull LinearLayout rootView,
      @NonNull IotScaleItemMeasureHistoryBinding historyItem1,
      @NonNull IotScaleItemMeasureHistoryBinding historyItem2,
      @NonNull IotScaleItemMeasureHistoryBinding historyItem3,
      @NonNull TextView tvMoreHistory) {
    this.rootView = rootView;
    this.historyItem1 = historyItem1;
    this.historyItem2 = historyItem2;
    this.historyItem3 = historyItem3;
    this.tvMoreHistory = tvMoreHistory;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IotScaleLayoutMeasureHistoryCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IotScaleLayoutMeasureHistoryCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.iot_scale_layout_measure_history_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IotScaleLayoutMeasureHistoryCardBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.history_item_1;
      // Looked up as a plain View because the nested bind decides its type, and that bind casts it
      // to LinearLayout.
      View historyItem1 = ViewBindings.findChildViewById(rootView, id);
      if (historyItem1 == null) {
        break missingId;
      }
      // If this row lacks its own children, the nested bind throws its own NullPointerException,
      // which is not caught here. The message then names the inner id, such as tv_date, rather
      // than history_item_1, and the later rows are never checked.
      IotScaleItemMeasureHistoryBinding binding_historyItem1 = IotScaleItemMeasureHistoryBinding.bind(historyItem1);

      id = R.id.history_item_2;
      View historyItem2 = ViewBindings.findChildViewById(rootView, id);
      if (historyItem2 == null) {
        break missingId;
      }
      IotScaleItemMeasureHistoryBinding binding_historyItem2 = IotScaleItemMeasureHistoryBinding.bind(historyItem2);

      id = R.id.history_item_3;
      View historyItem3 = ViewBindings.findChildViewById(rootView, id);
      if (historyItem3 == null) {
        break missingId;
      }
      IotScaleItemMeasureHistoryBinding binding_historyItem3 = IotScaleItemMeasureHistoryBinding.bind(historyItem3);

      id = R.id.tv_more_history;
      TextView tvMoreHistory = ViewBindings.findChildViewById(rootView, id);
      if (tvMoreHistory == null) {
        break missingId;
      }

      // Row order follows the ids: history_item_1 fills historyItem1, history_item_2 fills
      // historyItem2, and history_item_3 fills historyItem3.
      return new IotScaleLayoutMeasureHistoryCardBinding((LinearLayout) rootView,
          binding_historyItem1, binding_historyItem2, binding_historyItem3, tvMoreHistory);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
