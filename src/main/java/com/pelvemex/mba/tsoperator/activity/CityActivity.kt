/*
 * Lets the user pick an origin or destination city from a list kept in the preferences and returns
 * the pick to the caller. onCreate reads which side is wanted from the CITY_SELECTION_TYPE extra,
 * builds City rows from the matching stored list and shows them through an ArrayAdapter. Typing in
 * the search box refills the adapter from the full cityList. A tap ends the screen with RESULT_OK
 * and the chosen city's name and id.
 */
package com.pelvemex.mba.tsoperator.activity

import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.doAfterTextChanged
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import kotlinx.android.synthetic.main.activity_city.*

class CityActivity : AppCompatActivity() {

    // ArrayAdapter shows each item's toString in simple_list_item_1, so returning name puts only
    // the city name on screen.
    private class City(val id: String, val name: String) {
        override fun toString() = name
    }

    private var cityList: List<City> = listOf()
    private lateinit var cityAdapter: ArrayAdapter<City>
    private var isSource = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_city)

        // the lists were saved by HomeFragment just before it started this screen
        isSource = intent.getStringExtra(getString(R.string.CITY_SELECTION_TYPE)) == getString(R.string.SOURCE_SELECTION)
        tvCityTitle.text = getString(if (isSource) R.string.selectSource else R.string.selectDestination)
        cityList = if (isSource) {
            ModelPreferencesManager.getOriginCity()?.map { City(it.id.toString(), it.name ?: "") }
        } else {
            ModelPreferencesManager.getDestinationCity()?.map { City(it.id.toString(), it.name ?: "") }
        } ?: listOf()

        // The adapter gets its own copy because clear and addAll change the adapter's list, while
        // cityList must stay whole so every search starts from all cities.
        cityAdapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, ArrayList(cityList))
        lvCity.adapter = cityAdapter

        etSearchCity.doAfterTextChanged { text ->
            cityAdapter.clear()
            // The match ignores case and uses the trimmed text, so an empty box shows every city
            // again.
            cityAdapter.addAll(cityList.filter { it.name.contains(text.toString().trim(), true) })
        }

        lvCity.setOnItemClickListener { _, _, position, _ ->
            val city = cityAdapter.getItem(position)!!
            val data = Intent()
            data.putExtra(
                getString(R.string.SELECTED_CITY_TYPE),
                getString(if (isSource) R.string.selectSource else R.string.selectDestination)
            )
            data.putExtra(getString(R.string.SELECTED_CITY_NAME), city.name)
            data.putExtra(getString(R.string.SELECTED_CITY_ID), city.id)
            setResult(RESULT_OK, data)
            finish()
        }
    }
}
