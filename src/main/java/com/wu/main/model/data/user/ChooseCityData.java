/*
 * Lazily created singleton that parses the R.xml.city resource once into a tree and answers
 * province and city lookups from it. The tree maps each country name to a list of single-entry
 * maps, each pairing one province name with its list of city names. getInstance builds the tree on
 * its first call, and destoryInstance clears it and drops the instance so the next getInstance
 * parses again. If JiaoChangApplication.appContext is still null at construction, the tree stays
 * empty, and that empty instance is kept until it is destroyed.
 */
package com.wu.main.model.data.user;

import android.content.res.XmlResourceParser;

import com.wu.main.JiaoChangApplication;
import com.wu.main.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class ChooseCityData {
    private static ChooseCityData instance = null;

    private ChooseCityData() {
        init();
    }

    public static ChooseCityData getInstance() {
        if (instance == null)
            instance = new ChooseCityData();
        return instance;
    }

    public static void destoryInstance() {
        if (instance == null) {
            return;
        }
        instance.onDestory();
        instance = null;
    }

    /**
     * Country name to List<Map<String, Object>> of provinces; being a TreeMap, countries iterate
     * in string order, not document order.
     */
    private Map<String, Object> countryArr = new TreeMap<>();
    /**
     * Parse scratch: the provinces of the country being read, handed to countryArr and replaced at
     * each country end tag.
     */
    private List<Map<String, Object>> provinceList = new ArrayList<>();
    /**
     * Parse scratch: the one-entry map for the province being read, replaced after each province
     * end tag so maps are not shared.
     */
    private Map<String, Object> provinceMap = new TreeMap<>();

    /**
     * Walks pull-parser events: start tags record the current country or province name or add a
     * city, and end tags commit what was gathered.
     */
    private void init() {
        if (null == JiaoChangApplication.appContext) {
            return;
        }
        List<String> citys = new ArrayList<>();
        String country = "";
        String province = "";
        XmlResourceParser xrp = JiaoChangApplication.appContext
                .getResources().getXml(R.xml.city);
        try {
            // Each pass handles the current event, and xrp.next() at the bottom advances; the loop
            // stops at END_DOCUMENT.
            while (xrp.getEventType() != XmlResourceParser.END_DOCUMENT) {
                if (xrp.getEventType() == XmlResourceParser.START_TAG) {
                    String tag = xrp.getName();
                    if (tag.equals("city")) {
                        xrp.getAttributeValue(0);
                        // The first attribute is taken as the name, whatever that attribute is
                        // called.
                        String city = xrp.getAttributeValue(0);
                        citys.add(city);
                    } else if (tag.equals("province")) {
                        province = xrp.getAttributeValue(0);
                    } else if (tag.equals("country")) {
                        country = xrp.getAttributeValue(0);
                    }
                } else if (xrp.getEventType() == XmlResourceParser.END_TAG) {
                    String tag = xrp.getName();
                    // For example, <province p><city x/><city y/></province> commits {p=[x, y]}
                    // into provinceList, then starts fresh lists for the next province.
                    if (tag.equals("province")) {
                        provinceMap.put(province, citys);
                        provinceList.add(provinceMap);
                        citys = new ArrayList<>();
                        provinceMap = new TreeMap<>();
                    } else if (tag.equals("country")) {
                        // A country with the same name as an earlier one replaces its province
                        // list.
                        countryArr.put(country, provinceList);
                        provinceList = new ArrayList<>();
                    }
                }
                xrp.next();
            }
        } catch (Exception e) {
            // Any parse failure empties countryArr, so both lookups then return empty lists
            // instead of partial data.
            countryArr.clear();
        }

    }

    /**
     * Lists province names by country key order, then document order; each map holds one province,
     * so only its first key is read, and a name under two countries appears twice.
     */
    @SuppressWarnings("unchecked")
    public List<String> getProvinceArr() {
        List<String> provincelist = new ArrayList<>();
        Set<String> set = countryArr.keySet();
        Iterator<String> it = set.iterator();
        while (it.hasNext()) {
            String country = it.next();
            List<Map<String, Object>> list = (List<Map<String, Object>>) countryArr.get(country);
            for (int i = 0; i < list.size(); i++) {
                Map<String, Object> map = list.get(i);
                Set<String> provinceSet = map.keySet();
                Iterator<String> provinceIterator = provinceSet.iterator();
                if (provinceIterator.hasNext()) {
                    String province = provinceIterator.next();
                    provincelist.add(province);
                }
            }

        }
        return provincelist;
    }

    /**
     * A null or unknown province gives a new empty list; a match returns the stored list itself,
     * so changes made through it alter the cached tree.
     */
    @SuppressWarnings("unchecked")
    public List<String> getCityArr(String findProvince) {
        List<String> cities = new ArrayList<>();
        if (findProvince == null) {
            return cities;
        } else {
            Set<String> set = countryArr.keySet();
            Iterator<String> it = set.iterator();
            while (it.hasNext()) {
                String country = it.next();
                List<Map<String, Object>> list = (List<Map<String, Object>>) countryArr.get(country);
                for (int i = 0; i < list.size(); i++) {
                    Map<String, Object> map = list.get(i);
                    if (map.get(findProvince) != null) {
                        cities = (List<String>) map.get(findProvince);
                        // This ends only the scan of one country's provinces; the outer loop
                        // continues, so a same-named province in a later country replaces the
                        // earlier match.
                        break;
                    }
                }

            }
        }
        return cities;
    }

    /**
     * Empties the tree and both scratch containers; destoryInstance then clears the singleton
     * reference.
     */
    private void onDestory() {
        if (countryArr != null) {
            countryArr.clear();
        }

        if (provinceList != null) {
            provinceList.clear();
        }

        if (provinceMap != null) {
            provinceMap.clear();
        }
    }

}
