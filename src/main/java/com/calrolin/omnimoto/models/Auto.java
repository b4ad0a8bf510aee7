/*
 * Builds one car-model record from a JSON object and keeps it for reading. The constructor reads
 * flat fields straight from the object with the org.json opt accessors, so a missing or mistyped
 * key gives a default instead of an exception. It then walks an optional nested "_links" object to
 * fill a self URL, five lists of Link and two lists of Versione, each built from the matching
 * array entry by entry. All state is set in the constructor; afterwards only selfUrl can change,
 * through its setter.
 */
package com.calrolin.omnimoto.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Auto {

    /**
     * optString returns an empty string for a missing key, so every text field here is never null
     * after construction, only possibly empty.
     */
    private String name;
    private String schedaCosa;
    private String schedaChi;
    private String schedaOa;
    private String schedaNote;
    private String propulsione;
    private String urlListino;
    private String img;
    /**
     * optBoolean yields false for a missing key, so an absent flag reads the same as an explicit
     * false.
     */
    private boolean restyling;
    private boolean invendita;
    private boolean fuoricommercio;
    private boolean vecchiaversione;
    private boolean sportiva;
    private boolean lowcost;
    private boolean nomale;
    private boolean lusso;
    private boolean extralusso;
    private boolean supercar;
    private boolean hypercar;
    /**
     * optInt yields 0 for a missing or non-numeric key, so a 0 here, for example in anno or
     * crashTestStelle, cannot be told apart from an absent value.
     */
    private int porte;
    private int anno;
    private int annorestyling;
    private int crashTestStelle;
    private int crashTestAdulti;
    private int crashTestBambini;
    private int crashTestPedoni;
    private int crashTestSistemi;

    /**
     * Stays null unless "_links" holds a "self" object; if that object lacks "href" it becomes an
     * empty string instead.
     */
    private String selfUrl;
    /**
     * Each list stays null when its array is missing from "_links", and becomes an empty list when
     * the array is present but empty, so callers must check for null before iterating.
     */
    private ArrayList<Link> alimentazioni;
    private ArrayList<Link> modelli;
    private ArrayList<Link> carrozzerie;
    private ArrayList<Link> article;
    private ArrayList<Link> galleria;

    /**
     * Unlike the Link lists, these two hold Versione objects built from whole entries under
     * "_links".
     */
    private ArrayList<Versione> competitors;
    private ArrayList<Versione> alternative;

    /**
     * Takes the parsed object by reference and reads it once; later changes to it do not reach
     * this instance.
     */
    public Auto(JSONObject from) {

        this.name = from.optString("name");
        this.schedaCosa = from.optString("scheda_cosa");
        this.schedaChi = from.optString("scheda_chi");
        this.schedaOa = from.optString("scheda_oa");
        this.schedaNote = from.optString("scheda_note");
        this.propulsione = from.optString("propulsione");
        this.urlListino = from.optString("url_listino");
        this.img = from.optString("img");
        this.restyling = from.optBoolean("restyling");
        this.invendita = from.optBoolean("invendita");
        this.fuoricommercio = from.optBoolean("fuoricommercio");
        this.vecchiaversione = from.optBoolean("vecchiaversione");
        this.sportiva = from.optBoolean("sportiva");
        this.lowcost = from.optBoolean("lowcost");
        this.nomale = from.optBoolean("nomale");
        this.lusso = from.optBoolean("lusso");
        this.extralusso = from.optBoolean("extralusso");
        this.supercar = from.optBoolean("supercar");
        this.hypercar = from.optBoolean("hypercar");
        this.porte = from.optInt("porte");
        this.anno = from.optInt("anno");
        this.annorestyling = from.optInt("annorestyling");
        this.crashTestStelle = from.optInt("crash_test_stelle");
        this.crashTestAdulti = from.optInt("crash_test_adulti");
        this.crashTestBambini = from.optInt("crash_test_bambini");
        this.crashTestPedoni = from.optInt("crash_test_pedoni");
        this.crashTestSistemi = from.optInt("crash_test_sistemi");

        // When "_links" is absent or not an object, every link and list field below keeps its null
        // default.
        JSONObject _links = from.optJSONObject("_links");
        if(_links != null){

            JSONObject self = _links.optJSONObject("self");
            if(self != null)
                this.selfUrl = self.optString("href");


            // JSON key names are singular here ("alimentazione", "modello", "carrozzeria") while
            // the fields are plural, so the key must be edited, not the field, to match the
            // payload.
            JSONArray alimArr = _links.optJSONArray("alimentazione");
            if(alimArr != null){
                alimentazioni = new ArrayList<Link>();
                // Order is kept: an array of three entries gives a list of three Links at indexes
                // 0 to 2; a non-object entry makes optJSONObject return null, which is passed on
                // to Link as is.
                for(int i = 0; i < alimArr.length(); i++)
                    alimentazioni.add(new Link(alimArr.optJSONObject(i)));
            }


            JSONArray modelArr = _links.optJSONArray("modello");
            if(modelArr != null){
                modelli = new ArrayList<Link>();
                for(int i = 0; i < modelArr.length(); i++)
                    modelli.add(new Link(modelArr.optJSONObject(i)));
            }


            JSONArray carrArr = _links.optJSONArray("carrozzeria");
            if(carrArr != null){
                carrozzerie = new ArrayList<Link>();
                for(int i = 0; i < carrArr.length(); i++)
                    carrozzerie.add(new Link(carrArr.optJSONObject(i)));
            }


            // Same pattern as above, keyed "article" and filling the field of the same name.
            JSONArray artArr = _links.optJSONArray("article");
            if(artArr != null){
                article = new ArrayList<Link>();
                for(int i = 0; i < artArr.length(); i++)
                    article.add(new Link(artArr.optJSONObject(i)));
            }

            // Fills galleria only when "galleria" is an array, entry by entry in array order.
            JSONArray galArr = _links.optJSONArray("galleria");
            if(galArr != null){
                galleria = new ArrayList<Link>();
                for(int i = 0; i < galArr.length(); i++)
                    galleria.add(new Link(galArr.optJSONObject(i)));
            }

            // Same loop as the Link lists, but each entry becomes a Versione, so the entry shape
            // must suit that constructor.
            JSONArray compArr = _links.optJSONArray("competitors");
            if(compArr != null){
                competitors = new ArrayList<Versione>();
                for(int i = 0; i < compArr.length(); i++)
                    competitors.add(new Versione(compArr.optJSONObject(i)));
            }


            // Last step of parsing; the "alternative" array is read exactly like "competitors".
            JSONArray altArr = _links.optJSONArray("alternative");
            if(altArr != null){
                alternative = new ArrayList<Versione>();
                for(int i = 0; i < altArr.length(); i++)
                    alternative.add(new Versione(altArr.optJSONObject(i)));
            }

        }


    }

    public String getName() {
        return name;
    }

    public String getSchedaCosa() {
        return schedaCosa;
    }

    public String getSchedaChi() {
        return schedaChi;
    }

    public String getSchedaOa() {
        return schedaOa;
    }

    public String getSchedaNote() {
        return schedaNote;
    }

    public String getPropulsione() {
        return propulsione;
    }

    public String getUrlListino() {
        return urlListino;
    }

    public String getImg() {
        return img;
    }

    public boolean isRestyling() {
        return restyling;
    }

    public boolean isInvendita() {
        return invendita;
    }

    public boolean isFuoricommercio() {
        return fuoricommercio;
    }

    public boolean isVecchiaversione() {
        return vecchiaversione;
    }

    public boolean isSportiva() {
        return sportiva;
    }

    public boolean isLowcost() {
        return lowcost;
    }

    public boolean isNomale() {
        return nomale;
    }

    public boolean isLusso() {
        return lusso;
    }

    public boolean isExtralusso() {
        return extralusso;
    }

    public boolean isSupercar() {
        return supercar;
    }

    public boolean isHypercar() {
        return hypercar;
    }

    public int getPorte() {
        return porte;
    }

    public int getAnno() {
        return anno;
    }

    public int getAnnorestyling() {
        return annorestyling;
    }

    public int getCrashTestStelle() {
        return crashTestStelle;
    }

    public int getCrashTestAdulti() {
        return crashTestAdulti;
    }

    public int getCrashTestBambini() {
        return crashTestBambini;
    }

    public int getCrashTestPedoni() {
        return crashTestPedoni;
    }

    public int getCrashTestSistemi() {
        return crashTestSistemi;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller adding or removing items changes
     * this record; it may also be null as described at the field.
     */
    public ArrayList<Link> getAlimentazioni() {
        return alimentazioni;
    }

    public ArrayList<Link> getModelli() {
        return modelli;
    }

    public ArrayList<Link> getCarrozzerie() {
        return carrozzerie;
    }

    public ArrayList<Link> getArticle() {
        return article;
    }

    public ArrayList<Link> getGalleria() {
        return galleria;
    }

    public ArrayList<Versione> getCompetitors() {
        return competitors;
    }

    public ArrayList<Versione> getAlternative() {
        return alternative;
    }

    /**
     * Holds the value read from "_links"."self"."href" until setSelfUrl replaces it.
     */
    public String getSelfUrl() {
        return selfUrl;
    }

    /**
     * Only mutator in the class; it overwrites the parsed self URL, and may set it to null.
     */
    public void setSelfUrl(String selfUrl) {
        this.selfUrl = selfUrl;
    }
}
