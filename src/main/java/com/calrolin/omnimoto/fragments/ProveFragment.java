package com.calrolin.omnimoto.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.calrolin.omnimoto.adapter.NewsListAdapter;
import com.calrolin.omnimoto.config.AppConfiguration;
import com.calrolin.omnimoto.manager.FragmentsManager;
import com.calrolin.omnimoto.models.Brand;
import com.calrolin.omnimoto.models.NewsItem;
import com.calrolin.omnimoto.ws.WSManager;
import com.calrolin.utils.GAUtils;
import com.edimotive.omnimoto.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProveFragment extends ListFragment implements WSManager.WSManagerListener, SimpleAdapter.ViewBinder, View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
	
	private RelativeLayout fragmentLoader;
	
	private ListView brandListView;
	
	private RelativeLayout brandsList;
	
	private boolean brandsVisible = false;
	
	private Button brandButton;
	
	private ProgressBar brandsLoader;
	
	private String rubricaHref;
	
	private String rubricaTitle;
	
	private ArrayList<NewsItem> news;
	
	private ArrayList<HashMap<String, String>> newsMaps;
	
	private ArrayList<HashMap<String, Object>> brandsMaps;
	
	private ArrayList<Brand> brands;
	
	private ArrayList<Brand> brandsSelectedForFilter;
	
	private String nextPage = null;
	
	private boolean requestingNextPage = false;
	
	private String lastCalledURL = null;
	
	private class NewsItemClickListener implements AdapterView.OnItemClickListener {

		/**
		 * Rows map to news by index. The extra trailing row is the loading indicator added by
		 * requestNextPage.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			// l'ultima riga è l'indicatore di caricamento, non una news
			if (position == news.size()) return;
			
			// creo un nuovo fragment passandogli l'href corretto della news relativa
			NewsItem relativeItem = news.get(position);
			
			NewsDetailFragment nextFragment = new NewsDetailFragment();
			Bundle args = new Bundle();
			args.putString("news_href", relativeItem.href);
			args.putString("news_title", rubricaTitle);
			// The detail screen's analytics path is based on this section's screen name.
			args.putString("ga_base", "/" + rubricaTitle);
			nextFragment.setArguments(args);
			
			FragmentsManager.getInstance().setContentFragment(nextFragment);
			
		}
		
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rubricaTitle = "Prove";
		rubricaHref = "http://www.feedsite.example/mobile/feed/rubriche/test.json";
		
		GAUtils.sendScreen(getActivity(), "/"+rubricaTitle);
		
		// carico la view XML corrispondente a questo fragment
		View v = inflater.inflate(R.layout.fragment_news, container, false);
		
		// salvo i riferimenti locali alle views
		fragmentLoader = (RelativeLayout) v.findViewById(R.id.fragment_loader);
		brandListView = (ListView) v.findViewById(R.id.brand_list_view);
		brandsList = (RelativeLayout) v.findViewById(R.id.brand_list);
		brandsLoader = (ProgressBar) v.findViewById(R.id.brands_loader);
		
		// sospendo il caricamento delle immagini durante lo scroll e intercetto lo scroll
		// per richiedere le nuove pagine della lista
		ListView lv = (ListView) v.findViewById(android.R.id.list);

		// The fourth argument forwards scroll events to this fragment, so onScroll still runs
		// while image loading pauses during scroll and fling.
		PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(), true, true, this);
		lv.setOnScrollListener(listener);
		
		// mostro il menu, nascondo il bottone sinistro e imposto il testo del brand selector
		FragmentsManager.getInstance().getMainActivity().getMenuButton().setVisibility(View.VISIBLE);
		FragmentsManager.getInstance().getMainActivity().getLeftButton().setVisibility(View.GONE);
		FragmentsManager.getInstance().getMainActivity().getBrandButton().setText("Brand");
		
		// al primo avvio bisogna azzerare i brand preparati per il filtro
		if (brandsSelectedForFilter == null) brandsSelectedForFilter = new ArrayList<Brand>();
		
		// modifico il titolo e non necessito nemmeno di cambiare in seguito
		FragmentsManager.getInstance().setHeaderTitle(rubricaTitle);
		
		// mostro il brand selector
		FragmentsManager.getInstance().getMainActivity().getBrandButton().setVisibility(View.VISIBLE);
		FragmentsManager.getInstance().getMainActivity().getSearchButton().setVisibility(View.GONE);
		
		// imposto il listener per la pressione del bottone che nasconde/mostra la barra laterale brands
		brandButton = FragmentsManager.getInstance().getMainActivity().getBrandButton();
		brandButton.setOnClickListener(this);
		
		// il WSManager mi consente di caricare i contenuti e richiamare on callback
		// il metodo per l'inserimento degli elementi nella lista
		if (news == null) {
			lastCalledURL = rubricaHref;
			new WSManager(getActivity()).callLink(this, lastCalledURL);
		} else {
			fragmentLoader.setVisibility(View.GONE);
			loadBrands();
		}
		
		// la view risultante viene restituita dal metodo onCreateView in modo da essere
		// automaticamente salvata da Android nella struttura apposita
		return v;
	}
	
	
	@Override
	public void onStart() {
		super.onStart();
		
		// nascondo la tastiera all'apertura della view
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	    // brandButton is assigned in onCreateView, which runs before onStart, so it is set here.
	    imm.hideSoftInputFromWindow(brandButton.getWindowToken(), 0);
		
		// imposto la classe responsabile della selezione di un elemento della lista e della
		// conseguente apertura del relativo fragment
		getListView().setOnItemClickListener(new NewsItemClickListener());
	}
	
	
	/**
	 * <p>Si passa ad una nuova view quindi dobbiamo ricominciare con il controllo degli elemento che
	 * abbiamo nelle strutture dati, bisogna azzerare tutto e rifare la chiamata al server</p>
	 */
	private void forceReloadNews() {
		fragmentLoader.setVisibility(View.VISIBLE);
		if (news != null) {
			news.clear();
			newsMaps = null;
			nextPage = null;
			// Dropping the adapter makes fillNewsList build a new one over the new newsMaps
			// instead of notifying an adapter bound to the discarded list.
			setListAdapter(null);
			
			// richiamo i servizi web ora contestualizzati dal filtro per marca
			String params = "";
			// Every selected slug becomes a repeated parameter. Slugs "a" and "b" give
			// "?marche[]=a&marche[]=b". An empty filter leaves rubricaHref unchanged.
			for (Brand b : brandsSelectedForFilter) params += (params.length() == 0 ? "?" : "&") + "marche[]=" + b.getSlug();
			// Kept so onWSResponse and onWSError recognise the reply to this filtered URL.
			lastCalledURL = rubricaHref + params;
			new WSManager(getActivity()).callLink(this, lastCalledURL);
		}
	}
	
	
	@SuppressLint("DefaultLocale")
	private void fillNewsList() {
		if (getActivity() != null) {
			// creo la struttura dati per l'adapter se non esiste ancora
			if(newsMaps == null) newsMaps = new ArrayList<HashMap<String, String>>();
			
			// devo rimuovere l'ultimo null poiché sarebbe utilizzato come riferimento alla view
			// dell'indicatore di caricamento
			if (newsMaps.size() > 0) newsMaps.remove(newsMaps.size()-1);
			
			// aggiungo solo le news non ancora presenti nella lista
			for (int i=newsMaps.size(); i<news.size(); i++) {
				// newsMaps mirrors news index for index, so once the loading row is dropped,
				// starting at newsMaps.size() maps only the items from the latest page. With 20
				// rows already mapped and 40 items in news, indices 20 to 39 are added.
				NewsItem item = news.get(i);
				
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("title", item.title.toUpperCase());
				map.put("image", "");
				map.put("text", "");
				map.put("date", "");
				map.put("nPhotos", "");
				map.put("nVideos", "");
				map.put("nComments", "");
				map.put("href", item.href);
				
				newsMaps.add(map);
			}
			
			if (getListAdapter() != null) {
				((SimpleAdapter) getListAdapter()).notifyDataSetChanged();
			} else {
				NewsListAdapter adapter = new NewsListAdapter(
						getActivity(), 
						newsMaps, 
						R.layout.news_list_item, 
						new String[] { "title", "image", "text", "date", "nPhotos", "nVideos", "nComments" }, 
						new int[] { R.id.news_title, R.id.news_image, R.id.news_content, R.id.news_date, R.id.n_photos, R.id.n_videos, R.id.n_comments }
					);
					setListAdapter(adapter);
				}
			
			// al termine possiamo togliere la view dell'indicatore di caricamento
			fragmentLoader.setVisibility(View.GONE);
		}
	}
	
	/**
	 * <p>Abbiamo nuove informazioni e bisogna notificare l'adapter
	 */
	private void updateListItems() {
		((SimpleAdapter) getListAdapter()).notifyDataSetChanged();
	}
	
	
	/**
	 * <p>Ci serve richiedere la pagina successiva fra i risultati utilizzando l'href
	 * ottenuto nella precedente risposta, tale href ha gi&agrave; incluso all'interno i parametri
	 * di paginazione e contenuti. Finch&eacute; una richiesta &egrave; in corso non ne viene
	 * avviata un'altra.</p>
	 */
	private void requestNextPage() {
		if (!requestingNextPage && nextPage != null) {
			// un tentativo fallito lascia al suo posto la riga di caricamento
			if (newsMaps.get(newsMaps.size()-1) != null) newsMaps.add(null);
			updateListItems();
			// The flag is set before the call because onScroll keeps firing while the last row is
			// visible. It is cleared only in onWSResponse or onWSError, so at most one next-page
			// request is pending.
			requestingNextPage = true;
			
			new WSManager(getActivity()).callLink(this, nextPage);
		}
	}
	
	
	@Override
	public void onWSResponse(String url, Object result) {
		// possiamo accedere alla URL chiamata e al risultato di seguito
		if (url.equalsIgnoreCase("http://www.feedsite.example/mobile/feed/notizie.json")
			|| (nextPage != null && url.equalsIgnoreCase(nextPage))
			|| (lastCalledURL != null && url.equalsIgnoreCase(lastCalledURL))) {
			// siamo al caricamento iniziale oppure al successivo, non cambia
			// molto in effetti
			JSONObject resp = (JSONObject)result;
			
			if (news == null) news = new ArrayList<NewsItem>();
			
			// facciamo il parsing della risposta e la aggiungiamo alla generica
			// struttura dati che tiene tutti gli oggetti NewsItem
			JSONObject _links = resp.optJSONObject("_links");
			if (_links != null) {
				
				JSONArray results = _links.optJSONArray("article");
				// gli articoli possono trovarsi direttamente in "article" oppure in "article.results"
				if (results == null) {
					if (_links.optJSONObject("article") != null) {
						results = _links.optJSONObject("article").optJSONArray("results");
					}
				}
				if (results != null) {
					for (int i=0; i<results.length(); i++) {
						news.add(new NewsItem(results.optJSONObject(i)));
					}
				}
				
				JSONObject paging = _links.optJSONObject("article_paging");
				if (paging != null) {
					JSONObject next = paging.optJSONObject("next");
					// A null nextPage ends paging, and requestNextPage then does nothing.
					if (next != null) nextPage = next.optString("href");
					else nextPage = null;
				} else nextPage = null;
				
				// ora che abbiamo gli oggetti NewsItem nella nostra equivalente struttura dati
				// di NewsItem è il momento in cui possiamo mettere in comunicazione i dati con l'adapter
				// inserendoli dove necessario, ma solo se c'&egrave; il contesto
				fillNewsList();
			}
			
			// Brands are requested after a news response only while none are loaded, so an empty
			// brand list is requested again with each news response.
			if (brands == null || brands.size() == 0) {
				new WSManager(getActivity()).callLink(this, "http://www.feedsite.example/mobile/feed/marche.json");
			}
			
			// la richiesta &egrave; stata fatta ed elaborata per cui &egrave; possibile rifarne una nuova
			requestingNextPage = false;
		} else if (url.equalsIgnoreCase("http://www.feedsite.example/mobile/feed/marche.json")) {
			
			try {
				JSONObject respObject = (JSONObject)result;
				JSONObject embed = respObject.optJSONObject("_embedded");
				if (embed != null) {
					JSONArray brandsArray = embed.optJSONArray("marca");
					brands = new ArrayList<Brand>();
					for (int i=0; i<brandsArray.length(); i++) {
						brands.add(new Brand(brandsArray.getJSONObject(i)));
					}
					
					loadBrands();
				}
			} catch (JSONException ex) {
				// errore durante il parsing del JSON: mostro le marche lette fin qui
				loadBrands();
			}
		}
	}
	
	/**
	 * <p>Responsabile delle elaborazioni necessarie per mostrare la lista dei brand
	 * disponibili sui servizi web</p>
	 */
	private void loadBrands() {
		if (getActivity() != null && brands != null) {
			if (brandsMaps == null) brandsMaps = new ArrayList<HashMap<String,Object>>();
			else brandsMaps.clear();
			
			HashMap<String,Object> allMap = new HashMap<String,Object>();
			allMap.put("name", "Tutte le marche");
			// The "all brands" row is checked exactly when no brand is selected.
			allMap.put("show_check", (brandsSelectedForFilter.size() == 0));
			brandsMaps.add(allMap);
			
			for (Brand b : brands) {
				HashMap<String,Object> map = new HashMap<String,Object>();
				map.put("name", b.getName());
				map.put("show_check", brandsSelectedForFilter.contains(b));
				brandsMaps.add(map);
			}
			
			// brandsMaps is the same list, cleared and refilled, so an existing adapter only needs
			// a notify.
			if (brandListView.getAdapter() != null) {
				((SimpleAdapter) brandListView.getAdapter()).notifyDataSetChanged();
			} else {
				SimpleAdapter adapter = new SimpleAdapter(
							getActivity(), 
							brandsMaps, 
							R.layout.brand_list_item, 
							new String[] { "name", "show_check" }, 
							new int[] { R.id.brand_name, R.id. brand_selected }
						);
				adapter.setViewBinder(this);
				brandListView.setAdapter(adapter);
				brandListView.setOnItemClickListener(this);
			}
			brandsLoader.setVisibility(View.GONE);
		}
	}
	

	@Override
	public void onWSError(String url, String errorDescription) {
		// qualcosa è ovviamente andato storto ma non siamo in grado di determinare
		// esattamente cosa, accedendo al parametro errorDescription potremmo esaminare
		// il messaggio di eccezione
		
		if (url.equalsIgnoreCase(nextPage)) {
			// consentiamo un nuovo tentativo di richiesta alla pagina successiva
			requestingNextPage = false;
		} else if (url.equalsIgnoreCase(lastCalledURL) && getActivity() != null) {
			fragmentLoader.setVisibility(View.GONE);
			Toast.makeText(getActivity(), "Si è verificato un errore, riprovare.", Toast.LENGTH_LONG).show();
		}
	}
	
	
	/**
	 * Returning false for TextViews lets SimpleAdapter still set the text after the font is
	 * applied. brand_selected is handled fully here because its data is the Boolean put under
	 * "show_check" in loadBrands.
	 */
	@Override
	public boolean setViewValue(View view, Object data, String textRepresentation) {
		
		// ai testi applico solo il font, il resto del binding lo fa l'adapter
		if (view instanceof TextView) {
			((TextView) view).setTypeface(AppConfiguration.getDefaultAppFont(getActivity()));
		} else if (view.getId() == R.id.brand_selected) {
			if ((Boolean) data) {
				view.setVisibility(View.VISIBLE);
			} else {
				view.setVisibility(View.GONE);
			}
			return true;
		}
		
	    return false;
	}


	@Override
	public void onClick(View v) {
		// Closing the panel always reloads the news with the current filter. Opening it only shows
		// the list.
		if (v == brandButton) {
			if (brandsVisible) {
				brandsVisible = false;
				brandsList.setVisibility(View.GONE);
				
				// poiché riprendiamo il caricamento perdiamo obbligatoriamente la vecchia lista
				// di elementi a causa del filtro che è stato applicato
				forceReloadNews();
			} else {
				brandsVisible = true;
				brandsList.setVisibility(View.VISIBLE);
			}
		}
		
	}


	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// ci occupiamo unicamente del caso in cui dobbiamo caricare le nuove pagine di risultati
		if (news != null && news.size() > 0 && totalItemCount > 0 && firstVisibleItem+visibleItemCount == totalItemCount) {
			requestNextPage();
		}
	}


	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// we do nothing
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// la prima riga azzera il filtro, le altre aggiungono o rimuovono la marca
		if (position == 0) {
			// Clearing the selection only updates the checks. The news are reloaded when the panel
			// is closed.
			brandsSelectedForFilter.clear();
			loadBrands();
		} else {
			// Row 0 of brandsMaps is "Tutte le marche", so list position p maps to brands index
			// p-1.
			Brand selected = brands.get(position-1);
			addRemoveToFilter(selected);
		}
	}
	
	
	private void addRemoveToFilter(Brand brand) {
		for (int i=0; i<brandsSelectedForFilter.size(); i++) {
			// Matching is by reference, while loadBrands checks the selection with contains().
			// Brand objects are rebuilt on every marche.json response.
			if (brandsSelectedForFilter.get(i) == brand) {
				brandsSelectedForFilter.remove(i);
				loadBrands();

				return;
			}
		}
		
		brandsSelectedForFilter.add(brand);
		loadBrands();
	}
	
}
