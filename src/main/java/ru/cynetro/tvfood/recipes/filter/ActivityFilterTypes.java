/*
 * Dish-type filter built on ActivityParentFilters. Dish types arrive from GetDishTypesTask and are
 * converted to TypeOfDishes before the parent's fillListView adds the all-types row. The local
 * lookup seeds its table from a bundled JSON asset when the table is empty.
 */
package ru.cynetro.tvfood.recipes.filter;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.orm.SugarTransactionHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.NonConfigurationInstance;
import org.androidannotations.annotations.UiThread;

import ru.cynetro.tvfood.R;
import ru.cynetro.tvfood.database.DishType;
import ru.cynetro.tvfood.database.TypeOfDishes;
import ru.cynetro.tvfood.utils.Utils;

@EActivity(R.layout.activity_filter)
public class ActivityFilterTypes extends ActivityParentFilters<TypeOfDishes> implements GetDishTypesTask.OnGetDishTypesTaskListener {
    @Bean
    @NonConfigurationInstance
    GetDishTypesTask getDishTypesTask;

    @Override
    protected List<TypeOfDishes> getAllItemsFromDatabase() {

        // Seeds only when the table is empty; otherwise the stored rows are returned.
        if (TypeOfDishes.count(TypeOfDishes.class) == 0) {
            final String jsonInput = Utils.loadJSONFromAsset(this, "type_of_dishes.json");
            ObjectMapper mapper = new ObjectMapper();
            try {
                // The anonymous TypeReference subclass keeps the generic list type, so Jackson
                // builds TypeOfDishes objects rather than maps.
                final List<TypeOfDishes> myObjects = mapper.readValue(jsonInput,
                        new TypeReference<List<TypeOfDishes>>() {
                        });
                // All parsed rows are saved in one transaction.
                SugarTransactionHelper.doInTansaction(new SugarTransactionHelper.Callback() {
                    @Override
                    public void manipulateInTransaction() {
                        for (TypeOfDishes item : myObjects) {
                            item.save();
                        }

                    }
                });
                // Returns the parsed objects directly. If parsing throws, control falls through to
                // listAll, which reads whatever is stored.
                return myObjects;

            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return TypeOfDishes.listAll(TypeOfDishes.class);
    }

    @Override
    protected void getItems() {
        getDishTypesTask.getDishTypes();
    }

    @Override
    protected TypeOfDishes createItemForAllElements(boolean isSelectedInFilter) {
        return new TypeOfDishes(ALL_ELENTS_ID, getString(R.string.recipesAllTypesOfDishes), isSelectedInFilter);
    }

    @Override
    protected ParentFilterAdapter<TypeOfDishes> createAdapter(List<TypeOfDishes> items) {
        // Built with the application context, unlike the chief adapter, which gets the activity.
        return new AdapterDishesTypes(getApplicationContext(), items);
    }

    @Override
    @UiThread
    public void onGetDishTypesTaskSucceed(List<DishType> dishTypes) {
        // Converts each DishType to a TypeOfDishes, copying its id, name, selected flag and photo,
        // because the parent works only with TypeOfDishes.
        List<TypeOfDishes> typeOfDishesList = new ArrayList<TypeOfDishes>();
        for (DishType it : dishTypes) {
            typeOfDishesList.add(new TypeOfDishes(it.getId(), it.getName(), it.isSelectedInFilter(), it.getPhoto()));
        }

        // items must be set before fillListView, which operates on the field.
        items = typeOfDishesList;

        fillListView();
    }

    @Override
    @UiThread
    public void onGetDishTypesTaskFailed(int errMsg) {

    }
}
