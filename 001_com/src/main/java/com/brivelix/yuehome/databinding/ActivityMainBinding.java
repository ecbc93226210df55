/*
 * Binds the views of the activity_main layout to typed fields so callers reach them without their
 * own findViewById calls. Callers either inflate the layout through one of the two inflate
 * methods, which both end in bind, or hand an already inflated root to bind directly. bind checks
 * each of the eighteen required child ids in a fixed order and stops at the first one it cannot
 * find, throwing with that id's resource name. On success it passes every found view to the
 * private constructor, which stores them in final fields that are set once.
 */
package com.brivelix.yuehome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.brivelix.yuehome.R;

/**
 * Every public field is final and set once in the constructor, so the binding keeps the views
 * found at bind time even if the hierarchy is changed later.
 */
public final class ActivityMainBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind stores the same root object here and in main, so the two always
   * refer to one view.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout main;

  @NonNull
  public final LinearLayout mainBottomTabs;

  @NonNull
  public final LinearLayout mainTabAssistant;

  @NonNull
  public final ImageView mainTabAssistantIcon;

  /**
   * Typed as plain View, so bind accepts any view class under this id; the same holds for the
   * other three shadow fields.
   */
  @NonNull
  public final View mainTabAssistantShadow;

  @NonNull
  public final TextView mainTabAssistantText;

  @NonNull
  public final LinearLayout mainTabHome;

  @NonNull
  public final ImageView mainTabHomeIcon;

  @NonNull
  public final View mainTabHomeShadow;

  @NonNull
  public final TextView mainTabHomeText;

  @NonNull
  public final LinearLayout mainTabLife;

  @NonNull
  public final ImageView mainTabLifeIcon;

  @NonNull
  public final View mainTabLifeShadow;

  @NonNull
  public final TextView mainTabLifeText;

  @NonNull
  public final LinearLayout mainTabMine;

  @NonNull
  public final ImageView mainTabMineIcon;

  @NonNull
  public final View mainTabMineShadow;

  @NonNull
  public final TextView mainTabMineText;

  /**
   * Last view bind looks up, so a layout missing only the pager fails after the bottom bar and all
   * sixteen tab views have been found.
   */
  @NonNull
  public final ViewPager2 mainViewPager;

  /**
   * Private so that bind, which has checked every looked-up argument for null, is the only way to
   * build a binding.
   */
  private ActivityMainBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout main,
      @NonNull LinearLayout mainBottomTabs, @NonNull LinearLayout mainTabAssistant,
      @NonNull ImageView mainTabAssistantIcon, @NonNull View mainTabAssistantShadow,
      @NonNull TextView mainTabAssistantText, @NonNull LinearLayout mainTabHome,
      @NonNull ImageView mainTabHomeIcon, @NonNull View mainTabHomeShadow,
      @NonNull TextView mainTabHomeText, @NonNull LinearLayout mainTabLife,
      @NonNull ImageView mainTabLifeIcon, @NonNull View mainTabLifeShadow,
      @NonNull TextView mainTabLifeText, @NonNull LinearLayout mainTabMine,
      @NonNull ImageView mainTabMineIcon, @NonNull View mainTabMineShadow,
      @NonNull TextView mainTabMineText, @NonNull ViewPager2 mainViewPager) {
    this.rootView = rootView;
    this.main = main;
    this.mainBottomTabs = mainBottomTabs;
    this.mainTabAssistant = mainTabAssistant;
    this.mainTabAssistantIcon = mainTabAssistantIcon;
    this.mainTabAssistantShadow = mainTabAssistantShadow;
    this.mainTabAssistantText = mainTabAssistantText;
    this.mainTabHome = mainTabHome;
    this.mainTabHomeIcon = mainTabHomeIcon;
    this.mainTabHomeShadow = mainTabHomeShadow;
    this.mainTabHomeText = mainTabHomeText;
    this.mainTabLife = mainTabLife;
    this.mainTabLifeIcon = mainTabLifeIcon;
    this.mainTabLifeShadow = mainTabLifeShadow;
    this.mainTabLifeText = mainTabLifeText;
    this.mainTabMine = mainTabMine;
    this.mainTabMineIcon = mainTabMineIcon;
    this.mainTabMineShadow = mainTabMineShadow;
    this.mainTabMineText = mainTabMineText;
    this.mainViewPager = mainViewPager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Convenience form with no parent: the inflated root is left detached and gets no layout
   * parameters from a parent.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false even when attaching, so the parent can still supply layout
    // parameters while the add happens separately below.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    // Passing true requires a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      // Taken before any lookup: the root must itself be a LinearLayout, otherwise this cast
      // throws ClassCastException instead of the missing-id error.
      LinearLayout main = (LinearLayout) rootView;

      // Lookups run in a fixed order and the first absent id wins, so a layout missing both the
      // bottom bar and the pager reports only main_bottom_tabs.
      id = R.id.main_bottom_tabs;
      LinearLayout mainBottomTabs = ViewBindings.findChildViewById(rootView, id);
      if (mainBottomTabs == null) {
        break missingId;
      }

      id = R.id.main_tab_assistant;
      LinearLayout mainTabAssistant = ViewBindings.findChildViewById(rootView, id);
      if (mainTabAssistant == null) {
        break missingId;
      }

      id = R.id.main_tab_assistant_icon;
      ImageView mainTabAssistantIcon = ViewBindings.findChildViewById(rootView, id);
      if (mainTabAssistantIcon == null) {
        break missingId;
      }

      id = R.id.main_tab_assistant_shadow;
      View mainTabAssistantShadow = ViewBindings.findChildViewById(rootView, id);
      if (mainTabAssistantShadow == null) {
        break missingId;
      }

      id = R.id.main_tab_assistant_text;
      TextView mainTabAssistantText = ViewBindings.findChildViewById(rootView, id);
      if (mainTabAssistantText == null) {
        break missingId;
      }

      id = R.id.main_tab_home;
      LinearLayout mainTabHome = ViewBindings.findChildViewById(rootView, id);
      if (mainTabHome == null) {
        break missingId;
      }

      id = R.id.main_tab_home_icon;
      ImageView mainTabHomeIcon = ViewBindings.findChildViewById(rootView, id);
      if (mainTabHomeIcon == null) {
        break missingId;
      }

      id = R.id.main_tab_home_shadow;
      View mainTabHomeShadow = ViewBindings.findChildViewById(rootView, id);
      if (mainTabHomeShadow == null) {
        break missingId;
      }

      id = R.id.main_tab_home_text;
      TextView mainTabHomeText = ViewBindings.findChildViewById(rootView, id);
      if (mainTabHomeText == null) {
        break missingId;
      }

      id = R.id.main_tab_life;
      LinearLayout mainTabLife = ViewBindings.findChildViewById(rootView, id);
      if (mainTabLife == null) {
        break missingId;
      }

      id = R.id.main_tab_life_icon;
      ImageView mainTabLifeIcon = ViewBindings.findChildViewById(rootView, id);
      if (mainTabLifeIcon == null) {
        break missingId;
      }

      id = R.id.main_tab_life_shadow;
      View mainTabLifeShadow = ViewBindings.findChildViewById(rootView, id);
      if (mainTabLifeShadow == null) {
        break missingId;
      }

      id = R.id.main_tab_life_text;
      TextView mainTabLifeText = ViewBindings.findChildViewById(rootView, id);
      if (mainTabLifeText == null) {
        break missingId;
      }

      id = R.id.main_tab_mine;
      LinearLayout mainTabMine = ViewBindings.findChildViewById(rootView, id);
      if (mainTabMine == null) {
        break missingId;
      }

      id = R.id.main_tab_mine_icon;
      ImageView mainTabMineIcon = ViewBindings.findChildViewById(rootView, id);
      if (mainTabMineIcon == null) {
        break missingId;
      }

      id = R.id.main_tab_mine_shadow;
      View mainTabMineShadow = ViewBindings.findChildViewById(rootView, id);
      if (mainTabMineShadow == null) {
        break missingId;
      }

      id = R.id.main_tab_mine_text;
      TextView mainTabMineText = ViewBindings.findChildViewById(rootView, id);
      if (mainTabMineText == null) {
        break missingId;
      }

      id = R.id.main_view_pager;
      ViewPager2 mainViewPager = ViewBindings.findChildViewById(rootView, id);
      if (mainViewPager == null) {
        break missingId;
      }

      // Reached only when all eighteen lookups succeeded; rootView is cast again for the private
      // root field.
      return new ActivityMainBinding((LinearLayout) rootView, main, mainBottomTabs,
          mainTabAssistant, mainTabAssistantIcon, mainTabAssistantShadow, mainTabAssistantText,
          mainTabHome, mainTabHomeIcon, mainTabHomeShadow, mainTabHomeText, mainTabLife,
          mainTabLifeIcon, mainTabLifeShadow, mainTabLifeText, mainTabMine, mainTabMineIcon,
          mainTabMineShadow, mainTabMineText, mainViewPager);
    }
    // id still holds the value assigned just before the failing lookup, so the name resolved here
    // is exactly the view that was absent.
    String missingId = rootView.getResources().getResourceName(id);
    // For example, with only the pager absent, the message ends with the resource name that
    // getResourceName returns for main_view_pager.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
