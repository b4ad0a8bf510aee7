/*
 * Builds a motorcycle record from one JSON object, presumably from a web API, and exposes each
 * value through a getter/setter pair. All JSON reading happens in the constructor. Integer keys go
 * through optInt, so a missing value becomes 0. Text keys go through optString, and many of them
 * replace an empty result with the placeholder "n.d.". The optional _links object supplies a self
 * URL and three lists of Link objects. After construction the object is plain mutable state, and
 * its setters do no checking.
 */
package com.calrolin.omnimoto.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Modello di dati per la Moto
 * 
 *
 */
public class Moto {
	
	/**
	 * Filled by optInt, so 0 means either a real zero or a missing key; the two cases cannot be
	 * told apart afterwards.
	 */
	private int prezzo, omologazione, statoProduzione;
	
	private int tempi, cilindri, giriPotenza, giriCoppia;
	
	private int lunghezza, larghezza, altezzaSella;

	// Il link "self" della Moto
	private String selfUrl;
	
	/**
	 * Stored as raw text from the JSON; no date or number parsing is done here.
	 */
	private String ultimaModifica, modello, segmento, immagine;
	
	/**
	 * Only prezzoStrada gets the "n.d." placeholder; the two production bounds keep an empty
	 * string when absent.
	 */
	private String inizioProduzione, fineProduzione, prezzoStrada;
	
	/**
	 * Numeric-looking values are kept as strings, which lets "n.d." stand in when the key is
	 * missing or empty.
	 */
	private String cilindrata, potenzaCV, potenzaKW, coppiaKGM, coppiaNM;
	
	/**
	 * All of these except alesaggioCorsa fall back to "n.d."; alesaggioCorsa stays "" when absent.
	 */
	private String marce, freni, misuraCerchi, peso, serbatoio, alesaggioCorsa;
	
	private String telaio;
	
	private String sospensioneAnteriore, sospensionePosteriore;
	
	/**
	 * interasse gets no placeholder, unlike the two brake fields beside it.
	 */
	private String frenoAnteriore, frenoPosteriore, interasse;
	
	/**
	 * ultimoAggiornamento comes from the key "lasupdate", separate from ultimaModifica, which
	 * reads "last_modified".
	 */
	private String slug, ultimoAggiornamento;
	
	// L'object _links ha tre tipi di lista
	private ArrayList<Link> article, brand, galleria;
	
	

	/**
	 * Precondition: moto must not be null, or the first optInt call throws NullPointerException.
	 * Missing keys never throw, because every read uses an opt* method.
	 */
	public Moto(JSONObject moto){
		
		// With no "prezzo" key, optInt returns 0, so a price of 0 can mean "unknown".
		this.prezzo = moto.optInt("prezzo");
		this.ultimaModifica = moto.optString("last_modified");
		
		// optString returns "" for an absent key, so both a missing and an empty "modello" end up
		// as "n.d."; any other text is copied unchanged.
		if(moto.optString("modello").equals("")){
			this.modello = "n.d.";
		} else {
			this.modello = moto.optString("modello");
		}
		
		// No placeholder here: segmento, immagine and the production dates stay "" when missing.
		this.segmento = moto.optString("segmento");
		this.omologazione = moto.optInt("omologazione");
		this.inizioProduzione = moto.optString("produz_inizio");
		this.fineProduzione = moto.optString("produz_fine");
		// Integer field, 0 when "produz_stato" is absent, like omologazione above.
		this.statoProduzione = moto.optInt("produz_stato");
		
		if(moto.optString("prezzo_strada").equals("")){
			this.prezzoStrada = "n.d.";
		} else {
			this.prezzoStrada = moto.optString("prezzo_strada");
		}
		this.immagine = moto.optString("immagine");
		this.tempi = moto.optInt("tempi");
		this.cilindri = moto.optInt("cilindri");
		
		if(moto.optString("cilindrata").equals("")){
			this.cilindrata = "n.d.";
		} else {
			this.cilindrata = moto.optString("cilindrata");
		}
		
		if(moto.optString("potenza_cv").equals("")){
			this.potenzaCV = "n.d.";
		} else {
			this.potenzaCV = moto.optString("potenza_cv");
		}
		
		if(moto.optString("potenza_kw").equals("")){
			this.potenzaKW = "n.d.";
		} else {
			this.potenzaKW = moto.optString("potenza_kw");
		}
		
		// The rpm values paired with power and torque are integers, so a missing rpm reads as 0
		// while the matching power or torque text reads "n.d.".
		this.giriPotenza = moto.optInt("giri_potenza");
		
		if(moto.optString("coppia_kgm").equals("")){
			this.coppiaKGM = "n.d.";
		} else {
			this.coppiaKGM = moto.optString("coppia_kgm");
		}
		
		if(moto.optString("coppia_nm").equals("")){
			this.coppiaNM = "n.d.";
		} else {
			this.coppiaNM = moto.optString("coppia_nm");
		}
		
		this.giriCoppia = moto.optInt("giri_coppia");
		
		if(moto.optString("marce").equals("")){
			this.marce = "n.d.";
		} else {
			this.marce = moto.optString("marce");
		}
		
		if(moto.optString("freni").equals("")){
			this.freni = "n.d.";
		} else {
			this.freni = moto.optString("freni");
		}
		
		if(moto.optString("misura_cerchi").equals("")){
			this.misuraCerchi = "n.d.";
		} else {
			this.misuraCerchi = moto.optString("misura_cerchi");
		}
		
		// The JSON key is "peso_kg"; the stored string carries no unit.
		if(moto.optString("peso_kg").equals("")){
			this.peso = "n.d.";
		} else {
			this.peso = moto.optString("peso_kg");
		}
		
		// Dimensions are integers with no "n.d." fallback; absent keys give 0.
		this.lunghezza = moto.optInt("lunghezza");
		this.larghezza = moto.optInt("larghezza");
		this.altezzaSella = moto.optInt("altezza_sella");
		
		if(moto.optString("serbatoio_cap").equals("")){
			this.serbatoio = "n.d.";
		} else {
			this.serbatoio = moto.optString("serbatoio_cap");
		}
		
		this.alesaggioCorsa = moto.optString("alesaggio_corsa");
		
		if(moto.optString("tipo_telaio").equals("")){
			this.telaio = "n.d.";
		} else {
			this.telaio = moto.optString("tipo_telaio");
		}
		
		if(moto.optString("sosp_ant").equals("")){
			this.sospensioneAnteriore = "n.d.";
		} else {
			this.sospensioneAnteriore = moto.optString("sosp_ant");
		}
		
		if(moto.optString("sosp_post").equals("")){
			this.sospensionePosteriore = "n.d.";
		} else {
			this.sospensionePosteriore = moto.optString("sosp_post");
		}
		
		if(moto.optString("freno_ant").equals("")){
			this.frenoAnteriore = "n.d.";
		} else {
			this.frenoAnteriore = moto.optString("freno_ant");
		}
		
		if(moto.optString("freno_post").equals("")){
			this.frenoPosteriore = "n.d.";
		} else {
			this.frenoPosteriore = moto.optString("freno_post");
		}
		
		// interasse, slug and ultimoAggiornamento are copied as-is, so an absent key leaves "".
		this.interasse = moto.optString("interasse");
		this.slug = moto.optString("slug");
		this.ultimoAggiornamento = moto.optString("lasupdate");

		// When "_links" is missing or is not an object, selfUrl and all three lists stay null, and
		// callers must check for null before use.
		JSONObject _links = moto.optJSONObject("_links");
		
		if(_links != null){
			
			// Self Link
			JSONObject self = _links.optJSONObject("self");
			// A "self" object without "href" gives an empty selfUrl, while a missing "self" leaves
			// it null.
			if(self != null)
				selfUrl = self.optString("href");
			
			// Article Links
			 JSONArray articles = _links.optJSONArray("article");
			 // One index is shared; each loop resets it to 0 before use.
			 int i = 0;
			 
			 // An absent "article" array leaves the list null, but an empty array gives an empty
			 // list, so null and empty mean different things.
			 if(articles != null){
				 article = new ArrayList<Link>();
				 for(i = 0; i < articles.length(); i++){
					 // optJSONObject returns null for an element that is not an object, and that
					 // null is passed straight to the Link constructor.
					 article.add(new Link(articles.optJSONObject(i)));
				 }
			 }
			 
			 // Brand Links
			 JSONArray brands = _links.optJSONArray("marca");
			 
			 // Brand links are read from the JSON key "marca", not "brand".
			 if(brands != null){
				 brand = new ArrayList<Link>();
				 for(i = 0; i < brands.length(); i++){
					 brand.add(new Link(brands.optJSONObject(i)));
				 }
			 }
			 
			 // Gallery Links
			 JSONArray gallery = _links.optJSONArray("gallery");
			 
			 if(gallery != null){
				 // Unlike the other two lists, the gallery is filled through setGalleria and
				 // getGalleria, so a subclass overriding them would change how this list is built.
				 setGalleria(new ArrayList<Link>());
				 for(i = 0; i < gallery.length(); i++){
					 getGalleria().add(new Link(gallery.optJSONObject(i)));
				 }
			 }
			 
		}

	}
	

	/**
	 * The accessors below read and write fields directly and do no validation or conversion, so a
	 * setter can bring back the "" or null that the constructor replaced with "n.d.".
	 */
	public int getPrezzo() {
		return prezzo;
	}
	public void setPrezzo(int prezzo) {
		this.prezzo = prezzo;
	}
	public int getOmologazione() {
		return omologazione;
	}
	public void setOmologazione(int omologazione) {
		this.omologazione = omologazione;
	}
	public int getStatoProduzione() {
		return statoProduzione;
	}
	public void setStatoProduzione(int statoProduzione) {
		this.statoProduzione = statoProduzione;
	}
	public int getTempi() {
		return tempi;
	}
	public void setTempi(int tempi) {
		this.tempi = tempi;
	}
	public int getCilindri() {
		return cilindri;
	}
	public void setCilindri(int cilindri) {
		this.cilindri = cilindri;
	}
	public int getGiriPotenza() {
		return giriPotenza;
	}
	public void setGiriPotenza(int giriPotenza) {
		this.giriPotenza = giriPotenza;
	}
	public int getGiriCoppia() {
		return giriCoppia;
	}
	public void setGiriCoppia(int giriCoppia) {
		this.giriCoppia = giriCoppia;
	}
	public int getLarghezza() {
		return larghezza;
	}
	public void setLarghezza(int larghezza) {
		this.larghezza = larghezza;
	}
	public int getLunghezza() {
		return lunghezza;
	}
	public void setLunghezza(int lunghezza) {
		this.lunghezza = lunghezza;
	}
	public int getAltezzaSella() {
		return altezzaSella;
	}
	public void setAltezzaSella(int altezzaSella) {
		this.altezzaSella = altezzaSella;
	}
	public String getUltimaModifica() {
		return ultimaModifica;
	}
	public void setUltimaModifica(String ultimaModifica) {
		this.ultimaModifica = ultimaModifica;
	}
	public String getModello() {
		return modello;
	}
	public void setModello(String modello) {
		this.modello = modello;
	}
	public String getSegmento() {
		return segmento;
	}
	public void setSegmento(String segmento) {
		this.segmento = segmento;
	}
	public String getInizioProduzione() {
		return inizioProduzione;
	}
	public void setInizioProduzione(String inizioProduzione) {
		this.inizioProduzione = inizioProduzione;
	}
	public String getFineProduzione() {
		return fineProduzione;
	}
	public void setFineProduzione(String fineProduzione) {
		this.fineProduzione = fineProduzione;
	}
	public String getPrezzoStrada() {
		return prezzoStrada;
	}
	public void setPrezzoStrada(String prezzoStrada) {
		this.prezzoStrada = prezzoStrada;
	}
	public String getImmagine() {
		return immagine;
	}
	public void setImmagine(String immagine) {
		this.immagine = immagine;
	}
	public String getCilindrata() {
		return cilindrata;
	}
	public void setCilindrata(String cilindrata) {
		this.cilindrata = cilindrata;
	}
	public String getPotenzaCV() {
		return potenzaCV;
	}
	public void setPotenzaCV(String potenzaCV) {
		this.potenzaCV = potenzaCV;
	}
	public String getPotenzaKW() {
		return potenzaKW;
	}
	public void setPotenzaKW(String potenzaKW) {
		this.potenzaKW = potenzaKW;
	}
	public String getCoppiaKGM() {
		return coppiaKGM;
	}
	public void setCoppiaKGM(String coppiaKGM) {
		this.coppiaKGM = coppiaKGM;
	}
	public String getCoppiaNM() {
		return coppiaNM;
	}
	public void setCoppiaNM(String coppiaNM) {
		this.coppiaNM = coppiaNM;
	}
	public String getMarce() {
		return marce;
	}
	public void setMarce(String marce) {
		this.marce = marce;
	}
	public String getFreni() {
		return freni;
	}
	public void setFreni(String freni) {
		this.freni = freni;
	}
	public String getMisuraCerchi() {
		return misuraCerchi;
	}
	public void setMisuraCerchi(String misuraCerchi) {
		this.misuraCerchi = misuraCerchi;
	}
	public String getPeso() {
		return peso;
	}
	public void setPeso(String peso) {
		this.peso = peso;
	}
	public String getSerbatoio() {
		return serbatoio;
	}
	public void setSerbatoio(String serbatoio) {
		this.serbatoio = serbatoio;
	}
	public String getAlesaggioCorsa() {
		return alesaggioCorsa;
	}
	public void setAlesaggioCorsa(String alesaggioCorsa) {
		this.alesaggioCorsa = alesaggioCorsa;
	}
	public String getTelaio() {
		return telaio;
	}
	public void setTelaio(String telaio) {
		this.telaio = telaio;
	}
	public String getSospensioneAnteriore() {
		return sospensioneAnteriore;
	}
	public void setSospensioneAnteriore(String sospensioneAnteriore) {
		this.sospensioneAnteriore = sospensioneAnteriore;
	}
	public String getSospensionePosteriore() {
		return sospensionePosteriore;
	}
	public void setSospensionePosteriore(String sospensionePosteriore) {
		this.sospensionePosteriore = sospensionePosteriore;
	}
	public String getFrenoAnteriore() {
		return frenoAnteriore;
	}
	public void setFrenoAnteriore(String frenoAnteriore) {
		this.frenoAnteriore = frenoAnteriore;
	}
	public String getFrenoPosteriore() {
		return frenoPosteriore;
	}
	public void setFrenoPosteriore(String frenoPosteriore) {
		this.frenoPosteriore = frenoPosteriore;
	}
	public String getInterasse() {
		return interasse;
	}
	public void setInterasse(String interasse) {
		this.interasse = interasse;
	}
	public String getSlug() {
		return slug;
	}
	public void setSlug(String slug) {
		this.slug = slug;
	}
	public String getUltimoAggiornamento() {
		return ultimoAggiornamento;
	}
	public void setUltimoAggiornamento(String ultimoAggiornamento) {
		this.ultimoAggiornamento = ultimoAggiornamento;
	}
	public String getSelfUrl() {
		return selfUrl;
	}
	public void setSelfUrl(String selfUrl) {
		this.selfUrl = selfUrl;
	}
	/**
	 * Returns the stored list itself, not a copy: changes made by the caller show up in this Moto.
	 * The result may be null when "_links" or "marca" was absent.
	 */
	public ArrayList<Link> getBrand() {
		return brand;
	}
	/**
	 * Stores the given reference as-is; passing null brings back the state of a Moto built without
	 * brand links.
	 */
	public void setBrand(ArrayList<Link> brand) {
		this.brand = brand;
	}
	/**
	 * Same sharing and null rules as getBrand, for the "article" array.
	 */
	public ArrayList<Link> getArticle() {
		return article;
	}
	public void setArticle(ArrayList<Link> article) {
		this.article = article;
	}
	/**
	 * Same sharing and null rules as getBrand. The constructor also calls this while filling the
	 * gallery list.
	 */
	public ArrayList<Link> getGalleria() {
		return galleria;
	}
	public void setGalleria(ArrayList<Link> galleria) {
		this.galleria = galleria;
	}

	

}
