/*
 * Implements FoodRestClient over a Spring RestTemplate. Each method appends an action path to
 * rootUrl, fills its {placeholders} from a map, sends a GET with no body and returns the decoded
 * JSON body. All methods share one error policy: a NestedRuntimeException is rethrown when no
 * handler is set; otherwise it goes to restErrorHandler and the method returns null. Callers must
 * therefore be ready for either an exception or a null result, depending on whether
 * setRestErrorHandler was called.
 */
package ru.cynetro.tvfood.base;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

import org.androidannotations.api.rest.RestErrorHandler;
import org.springframework.core.NestedRuntimeException;
import org.springframework.http.HttpMethod;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestTemplate;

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

public final class FoodRestClient_ implements FoodRestClient {
	/**
	 * Ends with action=, so every path begins with the action name, and any further parameters
	 * follow with &.
	 */
	private String rootUrl = "https://api.cookshow.example/a1/?action=";
	private RestTemplate restTemplate;
	/**
	 * Null until setRestErrorHandler is called; while it is null, every request failure is thrown
	 * to the caller.
	 */
	private RestErrorHandler restErrorHandler;

	/**
	 * The Jackson converter is appended to the template's converter list. The interceptor list is
	 * replaced with a fresh one holding only HttpBasicAuthenticatorInterceptor, so every request
	 * from this client passes through it.
	 */
	public FoodRestClient_(Context context) {
		this.restTemplate = new RestTemplate();
		restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
		restTemplate.setInterceptors(new ArrayList<ClientHttpRequestInterceptor>());
		restTemplate.getInterceptors().add(new HttpBasicAuthenticatorInterceptor());
	}

	/**
	 * Switches every method from throwing to reporting: afterwards failures go to the handler and
	 * the method returns null. Passing null restores throwing.
	 */
	public void setRestErrorHandler(RestErrorHandler restErrorHandler) {
		this.restErrorHandler = restErrorHandler;
	}

	public SearchRecipesStructure searchRecipes(String name, String cooks, String ingredients, String dishTypes, int page) {
		try {
			// Variables are matched to placeholders by name, so the order of these puts does not
			// matter; e.g. page 2 is expanded as page=2.
			HashMap<String, Object> urlVariables = new HashMap<>();
			urlVariables.put("ingredients", ingredients);
			urlVariables.put("cooks", cooks);
			urlVariables.put("page", page);
			urlVariables.put("name", name);
			urlVariables.put("dishTypes", dishTypes);
			return restTemplate.exchange(rootUrl + "search&name={name}&cooks={cooks}&ingredients={ingredients}&dishTypes={dishTypes}&page={page}", HttpMethod.GET, null, SearchRecipesStructure.class, urlVariables).getBody();
		} catch (NestedRuntimeException e) {
			if (restErrorHandler == null) {
				throw e;
			}
			restErrorHandler.onRestClientExceptionThrown(e);
			// Callers cannot tell this null apart from a reply with no body, because getBody()
			// also returns null in that case.
			return null;
		}
	}

	public IngredientsCategoryList getIngredientsCategory() {
		try {
			// This action has no placeholders, so the exchange overload without a variables map is
			// used.
			return restTemplate.exchange(rootUrl + "get_FoodCategory", HttpMethod.GET, null, IngredientsCategoryList.class).getBody();
		} catch (NestedRuntimeException e) {
			if (restErrorHandler == null) {
				throw e;
			}
			restErrorHandler.onRestClientExceptionThrown(e);
			return null;
		}
	}

	public AdvertsResponse getAdverts() {
		try {
			// GetBannersAndAdvertsTask clears its stored adverts only after this call returns.
			return restTemplate.exchange(rootUrl + "get_adverts_android", HttpMethod.GET, null, AdvertsResponse.class).getBody();
		} catch (NestedRuntimeException e) {
			if (restErrorHandler == null) {
				throw e;
			}
			restErrorHandler.onRestClientExceptionThrown(e);
			return null;
		}
	}

	public DishTypeList getDishTypes() {
		try {
			return restTemplate.exchange(rootUrl + "get_DishType", HttpMethod.GET, null, DishTypeList.class).getBody();
		} catch (NestedRuntimeException e) {
			if (restErrorHandler == null) {
				throw e;
			}
			restErrorHandler.onRestClientExceptionThrown(e);
			return null;
		}
	}

	public IngredientList getIngredients(int parent) {
		try {
			HashMap<String, Object> urlVariables = new HashMap<>();
			// parent is boxed into the map and rendered as decimal text, e.g. 12 gives parent=12.
			urlVariables.put("parent", parent);
			return restTemplate.exchange(rootUrl + "get_FoodItem&parent={parent}", HttpMethod.GET, null, IngredientList.class, urlVariables).getBody();
		} catch (NestedRuntimeException e) {
			if (restErrorHandler == null) {
				throw e;
			}
			restErrorHandler.onRestClientExceptionThrown(e);
			return null;
		}
	}

	public RecipeStructure getRecipes(long id) {
		try {
			HashMap<String, Object> urlVariables = new HashMap<>();
			urlVariables.put("id", id);
			// Fetches one recipe by id, unlike the no-argument getRecipes(), which sends the
			// get_next action.
			return restTemplate.exchange(rootUrl + "get_recipe&id={id}", HttpMethod.GET, null, RecipeStructure.class, urlVariables).getBody();
		} catch (NestedRuntimeException e) {
			if (restErrorHandler == null) {
				throw e;
			}
			restErrorHandler.onRestClientExceptionThrown(e);
			return null;
		}
	}

	public AllPrograms getTVProgramm() {
		try {
			return restTemplate.exchange(rootUrl + "get_tv", HttpMethod.GET, null, AllPrograms.class).getBody();
		} catch (NestedRuntimeException e) {
			if (restErrorHandler == null) {
				throw e;
			}
			restErrorHandler.onRestClientExceptionThrown(e);
			return null;
		}
	}

	public RecipeCountModel getRecipesCount(long lastRecipeId) {
		try {
			HashMap<String, Object> urlVariables = new HashMap<>();
			// The map key must match the placeholder name lastRecipeId, while the server sees the
			// query parameter last_id.
			urlVariables.put("lastRecipeId", lastRecipeId);
			return restTemplate.exchange(rootUrl + "check_updates&last_id={lastRecipeId}", HttpMethod.GET, null, RecipeCountModel.class, urlVariables).getBody();
		} catch (NestedRuntimeException e) {
			if (restErrorHandler == null) {
				throw e;
			}
			restErrorHandler.onRestClientExceptionThrown(e);
			return null;
		}
	}

	public ChiefList getChiefs() {
		try {
			return restTemplate.exchange(rootUrl + "get_Cooks", HttpMethod.GET, null, ChiefList.class).getBody();
		} catch (NestedRuntimeException e) {
			if (restErrorHandler == null) {
				throw e;
			}
			restErrorHandler.onRestClientExceptionThrown(e);
			return null;
		}
	}

	public RecipeStructure getRecipes() {
		try {
			return restTemplate.exchange(rootUrl + "get_next", HttpMethod.GET, null, RecipeStructure.class).getBody();
		} catch (NestedRuntimeException e) {
			if (restErrorHandler == null) {
				throw e;
			}
			restErrorHandler.onRestClientExceptionThrown(e);
			return null;
		}
	}

	public SearchRecipesStructure getFavourites(String id, String provider) {
		try {
			HashMap<String, Object> urlVariables = new HashMap<>();
			urlVariables.put("id", id);
			urlVariables.put("provider", provider);
			// Returns the same SearchRecipesStructure type as searchRecipes, so both replies can
			// be handled by the same code.
			return restTemplate.exchange(rootUrl + "get_favorites&id={id}&provider={provider}", HttpMethod.GET, null, SearchRecipesStructure.class, urlVariables).getBody();
		} catch (NestedRuntimeException e) {
			if (restErrorHandler == null) {
				throw e;
			}
			restErrorHandler.onRestClientExceptionThrown(e);
			return null;
		}
	}

	public BannerResponse getBanner() {
		try {
			// GetBannersAndAdvertsTask calls this first and, on any exception, falls back to
			// AdMob.
			return restTemplate.exchange(rootUrl + "get_banner_android", HttpMethod.GET, null, BannerResponse.class).getBody();
		} catch (NestedRuntimeException e) {
			if (restErrorHandler == null) {
				throw e;
			}
			restErrorHandler.onRestClientExceptionThrown(e);
			return null;
		}
	}

}
