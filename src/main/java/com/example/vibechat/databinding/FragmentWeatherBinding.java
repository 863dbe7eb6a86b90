/*
 * Holds typed references to the views of the fragment_weather layout so callers can reach them
 * without their own id lookups. Both inflate methods inflate the layout, optionally add it to a
 * parent, and pass the root to bind. Code that already has an inflated view can call bind
 * directly. bind looks up each required id under the root in a fixed order, throws at the first
 * one it cannot find, and otherwise hands every view to the private constructor. The result is
 * read-only: every field is final and set once, and getRoot gives back the ScrollView the views
 * were found under.
 */
package com.example.vibechat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.vibechat.R;

/**
 * Implements ViewBinding so generic code can reach the root through getRoot. Instances come only
 * from bind, because the constructor is private.
 */
public final class FragmentWeatherBinding implements ViewBinding {
  /**
   * Top of the bound tree. bind casts the passed view to ScrollView, so binding a root of any
   * other type fails with ClassCastException and no instance is built.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Typed only as View, so any widget class at this id binds. The other fields need the matching
   * widget class or a subclass, and a mismatch fails inside bind with ClassCastException.
   */
  @NonNull
  public final View weatherAccentLine;

  @NonNull
  public final TextView weatherCityTv;

  @NonNull
  public final TextView weatherFeelsLabel;

  @NonNull
  public final TextView weatherFeelsTv;

  /**
   * weather_fx_back, _mid, _front and _stars are four separate ImageView lookups. This class only
   * stores them and changes none of their properties.
   */
  @NonNull
  public final ImageView weatherFxBack;

  @NonNull
  public final ImageView weatherFxFront;

  @NonNull
  public final ImageView weatherFxMid;

  @NonNull
  public final ImageView weatherFxStars;

  /**
   * Desc, Icon, Label and Temp each come as four numbered fields, 1 to 4. Field n of every kind is
   * bound from the id ending _n, so code that fills one slot should use the same number across all
   * four kinds.
   */
  @NonNull
  public final TextView weatherHourDesc1;

  @NonNull
  public final TextView weatherHourDesc2;

  @NonNull
  public final TextView weatherHourDesc3;

  @NonNull
  public final TextView weatherHourDesc4;

  @NonNull
  public final ImageView weatherHourIcon1;

  @NonNull
  public final ImageView weatherHourIcon2;

  @NonNull
  public final ImageView weatherHourIcon3;

  @NonNull
  public final ImageView weatherHourIcon4;

  @NonNull
  public final TextView weatherHourLabel1;

  @NonNull
  public final TextView weatherHourLabel2;

  @NonNull
  public final TextView weatherHourLabel3;

  @NonNull
  public final TextView weatherHourLabel4;

  @NonNull
  public final TextView weatherHourTemp1;

  @NonNull
  public final TextView weatherHourTemp2;

  @NonNull
  public final TextView weatherHourTemp3;

  @NonNull
  public final TextView weatherHourTemp4;

  @NonNull
  public final LinearLayout weatherHoursCard;

  @NonNull
  public final TextView weatherHoursTitle;

  @NonNull
  public final TextView weatherHumidityLabel;

  @NonNull
  public final TextView weatherHumidityTv;

  @NonNull
  public final ImageView weatherIcon;

  @NonNull
  public final TextView weatherLocationAction;

  @NonNull
  public final LinearLayout weatherLocationCard;

  @NonNull
  public final TextView weatherLocationDesc;

  @NonNull
  public final TextView weatherLocationTitle;

  @NonNull
  public final LinearLayout weatherMainCard;

  @NonNull
  public final TextView weatherPressureLabel;

  @NonNull
  public final TextView weatherPressureTv;

  @NonNull
  public final TextView weatherRangeTv;

  /**
   * Bound as an ImageButton, while weatherLocationAction is bound as a TextView. This class sets
   * no listener on either.
   */
  @NonNull
  public final ImageButton weatherRefreshBtn;

  @NonNull
  public final LinearLayout weatherStatsCard;

  @NonNull
  public final TextView weatherTempTv;

  @NonNull
  public final TextView weatherTitleTv;

  @NonNull
  public final TextView weatherWarningTv;

  @NonNull
  public final TextView weatherWindLabel;

  @NonNull
  public final TextView weatherWindTv;

  private FragmentWeatherBinding(@NonNull ScrollView rootView, @NonNull View weatherAccentLine,
      @NonNull TextView weatherCityTv, @NonNull TextView weatherFeelsLabel,
      @NonNull TextView weatherFeelsTv, @NonNull ImageView weatherFxBack,
      @NonNull ImageView weatherFxFront, @NonNull ImageView weatherFxMid,
      @NonNull ImageView weatherFxStars, @NonNull TextView weatherHourDesc1,
      @NonNull TextView weatherHourDesc2, @NonNull TextView weatherHourDesc3,
      @NonNull TextView weatherHourDesc4, @NonNull ImageView weatherHourIcon1,
      @NonNull ImageView weatherHourIcon2, @NonNull ImageView weatherHourIcon3,
      @NonNull ImageView weatherHourIcon4, @NonNull TextView weatherHourLabel1,
      @NonNull TextView weatherHourLabel2, @NonNull TextView weatherHourLabel3,
      @NonNull TextView weatherHourLabel4, @NonNull TextView weatherHourTemp1,
      @NonNull TextView weatherHourTemp2, @NonNull TextView weatherHourTemp3,
      @NonNull TextView weatherHourTemp4, @NonNull LinearLayout weatherHoursCard,
      @NonNull TextView weatherHoursTitle, @NonNull TextView weatherHumidityLabel,
      @NonNull TextView weatherHumidityTv, @NonNull ImageView weatherIcon,
      @NonNull TextView weatherLocationAction, @NonNull LinearLayout weatherLocationCard,
      @NonNull TextView weatherLocationDesc, @NonNull TextView weatherLocationTitle,
      @NonNull LinearLayout weatherMainCard, @NonNull TextView weatherPressureLabel,
      @NonNull TextView weatherPressureTv, @NonNull TextView weatherRangeTv,
      @NonNull ImageButton weatherRefreshBtn, @NonNull LinearLayout weatherStatsCard,
      @NonNull TextView weatherTempTv, @NonNull TextView weatherTitleTv,
      @NonNull TextView weatherWarningTv, @NonNull TextView weatherWindLabel,
      @NonNull TextView weatherWindTv) {
    this.rootView = rootView;
    this.weatherAccentLine = weatherAccentLine;
    this.weatherCityTv = weatherCityTv;
    this.weatherFeelsLabel = weatherFeelsLabel;
    this.weatherFeelsTv = weatherFeelsTv;
    this.weatherFxBack = weatherFxBack;
    this.weatherFxFront = weatherFxFront;
    this.weatherFxMid = weatherFxMid;
    this.weatherFxStars = weatherFxStars;
    this.weatherHourDesc1 = weatherHourDesc1;
    this.weatherHourDesc2 = weatherHourDesc2;
    this.weatherHourDesc3 = weatherHourDesc3;
    this.weatherHourDesc4 = weatherHourDesc4;
    this.weatherHourIcon1 = weatherHourIcon1;
    this.weatherHourIcon2 = weatherHourIcon2;
    this.weatherHourIcon3 = weatherHourIcon3;
    this.weatherHourIcon4 = weatherHourIcon4;
    this.weatherHourLabel1 = weatherHourLabel1;
    this.weatherHourLabel2 = weatherHourLabel2;
    this.weatherHourLabel3 = weatherHourLabel3;
    this.weatherHourLabel4 = weatherHourLabel4;
    this.weatherHourTemp1 = weatherHourTemp1;
    this.weatherHourTemp2 = weatherHourTemp2;
    this.weatherHourTemp3 = weatherHourTemp3;
    this.weatherHourTemp4 = weatherHourTemp4;
    this.weatherHoursCard = weatherHoursCard;
    this.weatherHoursTitle = weatherHoursTitle;
    this.weatherHumidityLabel = weatherHumidityLabel;
    this.weatherHumidityTv = weatherHumidityTv;
    this.weatherIcon = weatherIcon;
    this.weatherLocationAction = weatherLocationAction;
    this.weatherLocationCard = weatherLocationCard;
    this.weatherLocationDesc = weatherLocationDesc;
    this.weatherLocationTitle = weatherLocationTitle;
    this.weatherMainCard = weatherMainCard;
    this.weatherPressureLabel = weatherPressureLabel;
    this.weatherPressureTv = weatherPressureTv;
    this.weatherRangeTv = weatherRangeTv;
    this.weatherRefreshBtn = weatherRefreshBtn;
    this.weatherStatsCard = weatherStatsCard;
    this.weatherTempTv = weatherTempTv;
    this.weatherTitleTv = weatherTitleTv;
    this.weatherWarningTv = weatherWarningTv;
    this.weatherWindLabel = weatherWindLabel;
    this.weatherWindTv = weatherWindTv;
  }

  /**
   * Returns the exact ScrollView object bind received, not a copy or a wrapper.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Passing no parent means LayoutInflater has no parent from which to build layout params for the
   * root, so the root's layout attributes are not turned into params.
   */
  @NonNull
  public static FragmentWeatherBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false. When it is true, addView is called on
   * parent directly, and a null parent throws NullPointerException.
   */
  @NonNull
  public static FragmentWeatherBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false even when attaching. With true, inflate would return parent instead
    // of the layout root, and bind would then cast the wrong view to ScrollView. parent here only
    // supplies layout params.
    View root = inflater.inflate(R.layout.fragment_weather, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // If bind throws, an attached root has already been added to parent, so the view stays in the
    // tree with no binding returned.
    return bind(root);
  }

  /**
   * Also works on a view inflated elsewhere, as long as its ids and widget types match. Each
   * lookup uses ViewBindings.findChildViewById on rootView, and an instance is built only if none
   * of the lookups returns null.
   */
  @NonNull
  public static FragmentWeatherBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id, which is reported below.
    int id;
    // The success path returns inside the block, so control reaches the code after it only through
    // a break. The label has the same name as the String local declared below. That is legal
    // because Java keeps labels and variables in separate namespaces.
    missingId: {
      // id is reassigned before each lookup so that at a break it still holds the id that failed.
      // For example, if weather_accent_line is found but weather_city_tv is not, the break at the
      // second check leaves id equal to R.id.weather_city_tv.
      id = R.id.weather_accent_line;
      View weatherAccentLine = ViewBindings.findChildViewById(rootView, id);
      if (weatherAccentLine == null) {
        break missingId;
      }

      id = R.id.weather_city_tv;
      TextView weatherCityTv = ViewBindings.findChildViewById(rootView, id);
      if (weatherCityTv == null) {
        break missingId;
      }

      id = R.id.weather_feels_label;
      TextView weatherFeelsLabel = ViewBindings.findChildViewById(rootView, id);
      if (weatherFeelsLabel == null) {
        break missingId;
      }

      id = R.id.weather_feels_tv;
      TextView weatherFeelsTv = ViewBindings.findChildViewById(rootView, id);
      if (weatherFeelsTv == null) {
        break missingId;
      }

      id = R.id.weather_fx_back;
      ImageView weatherFxBack = ViewBindings.findChildViewById(rootView, id);
      if (weatherFxBack == null) {
        break missingId;
      }

      id = R.id.weather_fx_front;
      ImageView weatherFxFront = ViewBindings.findChildViewById(rootView, id);
      if (weatherFxFront == null) {
        break missingId;
      }

      id = R.id.weather_fx_mid;
      ImageView weatherFxMid = ViewBindings.findChildViewById(rootView, id);
      if (weatherFxMid == null) {
        break missingId;
      }

      id = R.id.weather_fx_stars;
      ImageView weatherFxStars = ViewBindings.findChildViewById(rootView, id);
      if (weatherFxStars == null) {
        break missingId;
      }

      // Checks follow field-name order, so the hour views are checked by kind (all desc, then
      // icon, label and temp), not slot by slot. If only slot 3 is absent, the error names
      // weather_hour_desc_3 even though icon, label and temp 3 are missing too.
      id = R.id.weather_hour_desc_1;
      TextView weatherHourDesc1 = ViewBindings.findChildViewById(rootView, id);
      if (weatherHourDesc1 == null) {
        break missingId;
      }

      id = R.id.weather_hour_desc_2;
      TextView weatherHourDesc2 = ViewBindings.findChildViewById(rootView, id);
      if (weatherHourDesc2 == null) {
        break missingId;
      }

      id = R.id.weather_hour_desc_3;
      TextView weatherHourDesc3 = ViewBindings.findChildViewById(rootView, id);
      if (weatherHourDesc3 == null) {
        break missingId;
      }

      id = R.id.weather_hour_desc_4;
      TextView weatherHourDesc4 = ViewBindings.findChildViewById(rootView, id);
      if (weatherHourDesc4 == null) {
        break missingId;
      }

      id = R.id.weather_hour_icon_1;
      ImageView weatherHourIcon1 = ViewBindings.findChildViewById(rootView, id);
      if (weatherHourIcon1 == null) {
        break missingId;
      }

      id = R.id.weather_hour_icon_2;
      ImageView weatherHourIcon2 = ViewBindings.findChildViewById(rootView, id);
      if (weatherHourIcon2 == null) {
        break missingId;
      }

      id = R.id.weather_hour_icon_3;
      ImageView weatherHourIcon3 = ViewBindings.findChildViewById(rootView, id);
      if (weatherHourIcon3 == null) {
        break missingId;
      }

      id = R.id.weather_hour_icon_4;
      ImageView weatherHourIcon4 = ViewBindings.findChildViewById(rootView, id);
      if (weatherHourIcon4 == null) {
        break missingId;
      }

      id = R.id.weather_hour_label_1;
      TextView weatherHourLabel1 = ViewBindings.findChildViewById(rootView, id);
      if (weatherHourLabel1 == null) {
        break missingId;
      }

      id = R.id.weather_hour_label_2;
      TextView weatherHourLabel2 = ViewBindings.findChildViewById(rootView, id);
      if (weatherHourLabel2 == null) {
        break missingId;
      }

      id = R.id.weather_hour_label_3;
      TextView weatherHourLabel3 = ViewBindings.findChildViewById(rootView, id);
      if (weatherHourLabel3 == null) {
        break missingId;
      }

      id = R.id.weather_hour_label_4;
      TextView weatherHourLabel4 = ViewBindings.findChildViewById(rootView, id);
      if (weatherHourLabel4 == null) {
        break missingId;
      }

      id = R.id.weather_hour_temp_1;
      TextView weatherHourTemp1 = ViewBindings.findChildViewById(rootView, id);
      if (weatherHourTemp1 == null) {
        break missingId;
      }

      id = R.id.weather_hour_temp_2;
      TextView weatherHourTemp2 = ViewBindings.findChildViewById(rootView, id);
      if (weatherHourTemp2 == null) {
        break missingId;
      }

      id = R.id.weather_hour_temp_3;
      TextView weatherHourTemp3 = ViewBindings.findChildViewById(rootView, id);
      if (weatherHourTemp3 == null) {
        break missingId;
      }

      id = R.id.weather_hour_temp_4;
      TextView weatherHourTemp4 = ViewBindings.findChildViewById(rootView, id);
      if (weatherHourTemp4 == null) {
        break missingId;
      }

      // Typed LinearLayout, like the other three card lookups. A view of another type at this id
      // passes the null check, then fails the implicit cast on assignment with ClassCastException,
      // which bind does not catch.
      id = R.id.weather_hours_card;
      LinearLayout weatherHoursCard = ViewBindings.findChildViewById(rootView, id);
      if (weatherHoursCard == null) {
        break missingId;
      }

      id = R.id.weather_hours_title;
      TextView weatherHoursTitle = ViewBindings.findChildViewById(rootView, id);
      if (weatherHoursTitle == null) {
        break missingId;
      }

      id = R.id.weather_humidity_label;
      TextView weatherHumidityLabel = ViewBindings.findChildViewById(rootView, id);
      if (weatherHumidityLabel == null) {
        break missingId;
      }

      id = R.id.weather_humidity_tv;
      TextView weatherHumidityTv = ViewBindings.findChildViewById(rootView, id);
      if (weatherHumidityTv == null) {
        break missingId;
      }

      id = R.id.weather_icon;
      ImageView weatherIcon = ViewBindings.findChildViewById(rootView, id);
      if (weatherIcon == null) {
        break missingId;
      }

      id = R.id.weather_location_action;
      TextView weatherLocationAction = ViewBindings.findChildViewById(rootView, id);
      if (weatherLocationAction == null) {
        break missingId;
      }

      id = R.id.weather_location_card;
      LinearLayout weatherLocationCard = ViewBindings.findChildViewById(rootView, id);
      if (weatherLocationCard == null) {
        break missingId;
      }

      id = R.id.weather_location_desc;
      TextView weatherLocationDesc = ViewBindings.findChildViewById(rootView, id);
      if (weatherLocationDesc == null) {
        break missingId;
      }

      id = R.id.weather_location_title;
      TextView weatherLocationTitle = ViewBindings.findChildViewById(rootView, id);
      if (weatherLocationTitle == null) {
        break missingId;
      }

      id = R.id.weather_main_card;
      LinearLayout weatherMainCard = ViewBindings.findChildViewById(rootView, id);
      if (weatherMainCard == null) {
        break missingId;
      }

      id = R.id.weather_pressure_label;
      TextView weatherPressureLabel = ViewBindings.findChildViewById(rootView, id);
      if (weatherPressureLabel == null) {
        break missingId;
      }

      id = R.id.weather_pressure_tv;
      TextView weatherPressureTv = ViewBindings.findChildViewById(rootView, id);
      if (weatherPressureTv == null) {
        break missingId;
      }

      id = R.id.weather_range_tv;
      TextView weatherRangeTv = ViewBindings.findChildViewById(rootView, id);
      if (weatherRangeTv == null) {
        break missingId;
      }

      id = R.id.weather_refresh_btn;
      ImageButton weatherRefreshBtn = ViewBindings.findChildViewById(rootView, id);
      if (weatherRefreshBtn == null) {
        break missingId;
      }

      id = R.id.weather_stats_card;
      LinearLayout weatherStatsCard = ViewBindings.findChildViewById(rootView, id);
      if (weatherStatsCard == null) {
        break missingId;
      }

      id = R.id.weather_temp_tv;
      TextView weatherTempTv = ViewBindings.findChildViewById(rootView, id);
      if (weatherTempTv == null) {
        break missingId;
      }

      id = R.id.weather_title_tv;
      TextView weatherTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (weatherTitleTv == null) {
        break missingId;
      }

      id = R.id.weather_warning_tv;
      TextView weatherWarningTv = ViewBindings.findChildViewById(rootView, id);
      if (weatherWarningTv == null) {
        break missingId;
      }

      id = R.id.weather_wind_label;
      TextView weatherWindLabel = ViewBindings.findChildViewById(rootView, id);
      if (weatherWindLabel == null) {
        break missingId;
      }

      // Last of the 44 lookups. Passing this check means every required view was found.
      id = R.id.weather_wind_tv;
      TextView weatherWindTv = ViewBindings.findChildViewById(rootView, id);
      if (weatherWindTv == null) {
        break missingId;
      }

      // The root cast runs only after all lookups. A non-ScrollView root with every id present
      // fails with ClassCastException, while one that also lacks an id fails with the
      // NullPointerException below.
      return new FragmentWeatherBinding((ScrollView) rootView, weatherAccentLine, weatherCityTv,
          weatherFeelsLabel, weatherFeelsTv, weatherFxBack, weatherFxFront, weatherFxMid,
          weatherFxStars, weatherHourDesc1, weatherHourDesc2, weatherHourDesc3, weatherHourDesc4,
          weatherHourIcon1, weatherHourIcon2, weatherHourIcon3, weatherHourIcon4, weatherHourLabel1,
          weatherHourLabel2, weatherHourLabel3, weatherHourLabel4, weatherHourTemp1,
          weatherHourTemp2, weatherHourTemp3, weatherHourTemp4, weatherHoursCard, weatherHoursTitle,
          weatherHumidityLabel, weatherHumidityTv, weatherIcon, weatherLocationAction,
          weatherLocationCard, weatherLocationDesc, weatherLocationTitle, weatherMainCard,
          weatherPressureLabel, weatherPressureTv, weatherRangeTv, weatherRefreshBtn,
          weatherStatsCard, weatherTempTv, weatherTitleTv, weatherWarningTv, weatherWindLabel,
          weatherWindTv);
    }
    // getResourceName turns the numeric id into its package:type/entry name for the message. It
    // runs only on failure.
    String missingId = rootView.getResources().getResourceName(id);
    // Callers of inflate and bind get this NullPointerException, with the id's name in the
    // message, instead of a binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
