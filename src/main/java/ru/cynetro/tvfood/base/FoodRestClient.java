/*
 * Declares the server's REST API as annotated methods. Each @Get path is appended to a shared root
 * that ends in an action query parameter, and each {placeholder} is filled from the argument of
 * the same name. Replies are decoded from JSON by Jackson, and every request passes through
 * HttpBasicAuthenticatorInterceptor. FoodRestClient_ implements these calls with a RestTemplate;
 * RestClientErrorHandling adds setRestErrorHandler, which decides whether failures are thrown or
 * reported.
 */
package ru.cynetro.tvfood.base;

import org.androidannotations.annotations.rest.Get;
import org.androidannotations.annotations.rest.Rest;
import org.androidannotations.api.rest.RestClientErrorHandling;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;

import ru.cynetro.tvfood.ads.AdvertsResponse;
import ru.cynetro.tvfood.ads.BannerResponse;
import ru.cynetro.tvfood.database.ChiefList;
import ru.cynetro.tvfood.recipes.filter.DishTypeList;
import ru.cynetro.tvfood.recipes.filter.IngredientList;
import ru.cynetro.tvfood.recipes.filter.IngredientsCategoryList;
import ru.cynetro.tvfood.recipes.model.RecipeCountModel;
import ru.cynetro.tvfood.recipes.model.RecipeStructure;
import ru.cynetro.tvfood.recipes.model.SearchRecipesStructure;
import ru.cynetro.tvfood.tvprogramm.model.AllPrograms;

@Rest(rootUrl = "https://api.cookshow.example/a1/?action=", converters = {MappingJackson2HttpMessageConverter.class}, interceptors = {HttpBasicAuthenticatorInterceptor.class})
public interface FoodRestClient extends RestClientErrorHandling {

    // All five placeholders always appear in the query; the filter lists are passed as ready-made
    // strings, and page is sent as decimal text.
    @Get("search&name={name}&cooks={cooks}&ingredients={ingredients}&dishTypes={dishTypes}&page={page}")
    public SearchRecipesStructure searchRecipes(String name, String cooks, String ingredients, String dishTypes, int page);

    @Get("get_favorites&id={id}&provider={provider}")
    public SearchRecipesStructure getFavourites(String id, String provider);

    @Get("get_FoodCategory")
    public IngredientsCategoryList getIngredientsCategory();

    @Get("get_adverts_android")
    public AdvertsResponse getAdverts();

    @Get("get_DishType")
    public DishTypeList getDishTypes();

    @Get("get_FoodItem&parent={parent}")
    public IngredientList getIngredients(int parent);

    @Get("get_recipe&id={id}")
    public RecipeStructure getRecipes(long id);

    @Get("get_tv")
    public AllPrograms getTVProgramm();

    @Get("check_updates&last_id={lastRecipeId}")
    public RecipeCountModel getRecipesCount(long lastRecipeId);

    @Get("get_Cooks")
    public ChiefList getChiefs();

    // Overloads getRecipes(long) with the get_next action and sends no id.
    @Get("get_next")
    public RecipeStructure getRecipes();

    @Get("get_banner_android")
    public BannerResponse getBanner();

}
