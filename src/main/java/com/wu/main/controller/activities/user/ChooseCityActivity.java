/*
 * Shows the cities of one province, given by extra, and returns the tapped city to the caller.
 * onCreate reads the extras before building the list, because initData needs selectProvince to
 * fetch the city array and locaCity for the adapter's highlight. Tapping a city other than
 * locaCity returns RESULT_OK with that city under "SelectCity". Tapping locaCity returns
 * RESULT_CANCELED, and back returns RESULT_FIRST_USER, both with no data.
 */
package com.wu.main.controller.activities.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dravoza.haochang.application.base.OnBaseItemClickListener;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.app.utils.JiaoChangDialog;
import com.wu.main.controller.adapters.user.ChooseCityAdapter;
import com.wu.main.model.data.user.ChooseCityData;
import com.wu.main.widget.title.TitleView;

import java.util.ArrayList;
import java.util.List;

public class ChooseCityActivity extends BaseActivity {

  /**
   * Extra keys the caller must use. A missing value becomes an empty string, so the later equals
   * call never sees null.
   */
  public static final String PROVINCE = "Province";
  public static final String LocaCity = "LocaCity";

  private ListView lvCity = null;
  private ChooseCityAdapter mAdapter = null;
  private ChooseCityData mChooseCityData = null;
  private String locaCity = "";
  private String selectProvince = "";
  private String selectCity = "";
  private List<String> cityArr = new ArrayList<>();


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    getIntentParams();

    initViews();
    initData();
  }

  private void getIntentParams() {
    Intent intent = getIntent();
    this.selectProvince = intent.getStringExtra(PROVINCE);
    if (this.selectProvince == null) {
      this.selectProvince = "";
    }

    this.locaCity = intent.getStringExtra(LocaCity);
    if (this.locaCity == null) {
      this.locaCity = "";
    }
  }

  @Override
  protected void initViews() {
    setContentView(R.layout.choose_city_layout);

    lvCity = (ListView) findViewById(R.id.city_listview);
    ((BaseTextView) findViewById(R.id.choose_city_title)).setText(R.string.city);
    ((TitleView) findViewById(R.id.title_view)).setTitle(R.string.title_select_city);
  }

  @Override
  protected void initData() {
    mChooseCityData = ChooseCityData.getInstance();
    // The list comes from the shared ChooseCityData instance, which the province screen destroys
    // when the flow ends.
    cityArr = mChooseCityData.getCityArr(selectProvince);
    mAdapter = new ChooseCityAdapter(this, cityArr, locaCity);
    lvCity.setAdapter(mAdapter);
    lvCity.setOnItemClickListener(new OnSelectCityItemClickListener());
  }

  @Override
  public void onBackPressed() {
    // RESULT_FIRST_USER differs from both RESULT_OK and RESULT_CANCELED, so the caller can tell a
    // back press apart from a pick or a cancel.
    closePage(RESULT_FIRST_USER);
  }

  private void returnResult() {
    Intent intent = new Intent();
    intent.putExtra("SelectCity", selectCity);
    closePage(RESULT_OK, intent);
  }

  private void closePage(int resultCode, Intent data) {
    setResult(resultCode, data);
    finish();
  }

  private void closePage(int resultCode) {
    closePage(resultCode, null);
  }

  @Override
  public void finish() {
    // Each closePage path ends here, so the dialog is dismissed however those paths close the
    // page.
    JiaoChangDialog.closeDialog();
    super.finish();
  }

  class OnSelectCityItemClickListener extends OnBaseItemClickListener {
    @Override
    public void onBaseItemClick(AdapterView<?> parent, View view, int position, long id) {
      // Taps whose position is beyond the city list are ignored.
      if (cityArr != null && position < cityArr.size()) {
        super.onItemClick(parent, view, position, id);

        selectCity = cityArr.get(position);
        // Picking the city already set changes nothing, so the page cancels instead of returning a
        // result.
        if (selectCity.equals(locaCity)) {
          closePage(RESULT_CANCELED);
        } else {
          returnResult();
        }

      }
    }
  }

}
