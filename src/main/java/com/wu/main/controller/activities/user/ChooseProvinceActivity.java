/*
 * Runs the first step of a two-step province and city picker: it lists provinces and, on a tap,
 * opens ChooseCityActivity for that province with request code 0. The city screen's answer arrives
 * in onActivityResult. RESULT_OK adds the chosen province to the city screen's intent, so the
 * caller gets both "SelectProvince" and "SelectCity". RESULT_CANCELED closes this screen as
 * canceled too. Each of these exits, and back, destroys the shared ChooseCityData instance.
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
import com.wu.main.controller.adapters.user.ChooseCityAdapter;
import com.wu.main.model.data.user.ChooseCityData;
import com.wu.main.widget.title.TitleView;

import java.util.ArrayList;
import java.util.List;

public class ChooseProvinceActivity extends BaseActivity {

  // intent in
  public static final String LOCA_CITY = "LocaCity";
  private String locaCity = "";

  public static final String LOCA_PROVINCE = "LocaProvince";

  private String selectProvince = "";
  public static final String SELECT_PROVINCE = "SelectProvince";

  public static final String SELECT_CITY = "SelectCity";

  private final List<String> provinceArr = new ArrayList<>();
  private ListView dataListView = null;

  private ChooseCityAdapter mAdapter = null;
  private ChooseCityData mChooseCityData = null;
  private String locaProvince = "";


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Views are built before the extras are read here; initData only needs both done first.
    initViews();

    getIntentParam();

    initData();
  }


  @Override
  protected void initViews() {
    setContentView(R.layout.choose_city_layout);
    dataListView = (ListView) findViewById(R.id.city_listview);

    ((BaseTextView) findViewById(R.id.choose_city_title)).setText(R.string.province);
    ((TitleView) findViewById(R.id.title_view)).setTitle(R.string.title_select_city);
  }

  private void getIntentParam() {
    Intent intent = getIntent();
    // LOCA_PROVINCE marks the province highlighted in the list, while LOCA_CITY is only forwarded
    // to the city screen.
    locaProvince = intent.getStringExtra(LOCA_PROVINCE);
    if (locaProvince == null) {
      locaProvince = "";
    }

    locaCity = intent.getStringExtra(LOCA_CITY);
    if (locaCity == null) {
      locaCity = "";
    }
  }

  @Override
  protected void initData() {

    // 初始化数据
    mChooseCityData = ChooseCityData.getInstance();

    // provinceArr is final and is the list handed to the adapter, so it is cleared and refilled
    // rather than replaced.
    provinceArr.clear();
    provinceArr.addAll(mChooseCityData.getProvinceArr());

    mAdapter = new ChooseCityAdapter(this, provinceArr, locaProvince);
    dataListView.setAdapter(mAdapter);
    dataListView.setOnItemClickListener(new OnSelectCityItemClickListener());
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (resultCode == RESULT_OK) {
      // data is the intent the city screen built, already holding "SelectCity"; the province is
      // added to it and the same intent is passed up.
      data.putExtra(SELECT_PROVINCE, selectProvince);
      setResult(RESULT_OK, data);

      ChooseCityData.destoryInstance();
      finish();
    } else if (resultCode == RESULT_CANCELED) {
      ChooseCityData.destoryInstance();
      // A canceled city pick, from tapping the current city, cancels this screen as well, and
      // onBackPressed destroys the instance again. Any other code, such as the city screen's
      // RESULT_FIRST_USER on back, matches neither branch and leaves the province list open.
      onBackPressed();
    }

  }

  @Override
  public void onBackPressed() {
    ChooseCityData.destoryInstance();
    setResult(RESULT_CANCELED);
    finish();
  }

  class OnSelectCityItemClickListener extends OnBaseItemClickListener {

    @Override
    public void onBaseItemClick(AdapterView<?> parent, View view, int position, long id) {
      if (provinceArr != null && position < provinceArr.size()) {
        super.onItemClick(parent, view, position, id);

        // Stored so onActivityResult can attach it. The same province goes to the city screen
        // under its PROVINCE key.
        selectProvince = provinceArr.get(position);

        Intent intent = new Intent(ChooseProvinceActivity.this, ChooseCityActivity.class);
        intent.putExtra(ChooseCityActivity.PROVINCE, provinceArr.get(position));
        intent.putExtra(ChooseCityActivity.LocaCity, locaCity);
        startActivityForResult(intent, 0);

        // Highlights the tapped province, so it shows as selected when the user comes back from
        // the city screen.
        mAdapter.setSelectName(provinceArr.get(position));
        mAdapter.notifyDataSetChanged();

      }
    }

  }
}
