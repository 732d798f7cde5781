/*
 * Keeps a copy of a Geocache's summary values in plain fields, so they stay readable after
 * CachedItem.unload has disposed and released the full Geocache to its temporary file. The
 * constructor names that file after the waypoint and calls setItem, which copies every value and
 * then hands the Geocache to CachedItem. The getters return only the copied values, which reflect
 * the cache as it was at the last setItem call. getItem returns the live Geocache, or null while
 * it is unloaded.
 */
package sk.selvanor.cacheprinter.items.cached;

import java.util.Date;

import sk.selvanor.cacheprinter.items.Geocache;

/**
 * Information about cached item
 */
public class CacheItemCached extends CachedItem
{
	private String status;
	private String wptTxt;
	private String menoListTxt;
	private String typTxt;
	private String velkostTxt;
	private float narocnostHladanie;
	private float narocnostTeren;
	private String autorTxt;
	private String zalozenaTxt;
	private String statTxt;
	private String naposledyTxt;
	private Date naposledyZLogov;
	private String suradniceTxtNice;
	private Date zalozena;
	private boolean parsed;
	private boolean parseError;
	private boolean mojaCache;
	private boolean najdeneMnou;
	private String suradniceLatPacked;
	private String suradniceLongtPacked;
	private boolean okVZozname;
	private float obtiaznost;
	private float teren;
	private String krajinaTxt;
	private String krajinaAStatTxt;
	private float vzdialenostKM;
	private String smerTxt;
	private String menoCacheTxt;
	private String typSkratenyTxt;
	private String typSrc;
	private String velkostImgSmall;
	private String napovedaTxt;
	private double lat;
	private double lon;

	public CacheItemCached(Geocache ci)
	{
		// The file prefix is an underscore plus the waypoint, so for waypoint W the temporary file
		// name starts with cpCI_W. ci must not be null, since getWptTxt is called on it.
		super("_" + ci.getWptTxt());
		
		setItem(ci);
	}

	/**
	 * Can be called again to refresh the copy. super.setItem runs last, after all values are
	 * copied from the same Geocache.
	 */
	public void setItem(Geocache ci)
	{
		this.status = ci.getStatus();
		this.wptTxt = ci.getWptTxt();
		this.menoListTxt = ci.getMenoListTxt();
		this.typTxt = ci.getTypeTxt();
		this.velkostTxt = ci.getSizeTxt();
		this.narocnostHladanie = ci.getDifficulty();
		this.narocnostTeren = ci.getTerrain();
		this.autorTxt = ci.getOwnerTxt();
		this.zalozenaTxt = ci.getHiddenTxt();
		this.statTxt = ci.getStateTxt();
		this.naposledyTxt = ci.getNaposledyTxt();
		this.naposledyZLogov = ci.getNaposledyZLogov(null);
		this.suradniceTxtNice = ci.getSuradniceTxtNice();
		this.zalozena = ci.getHidden();
		this.parsed = ci.wasParsed();
		this.parseError = ci.wasParseError();
		this.mojaCache = ci.isMojaCache();
		this.najdeneMnou = ci.isNajdeneMnou();
		this.suradniceLatPacked = ci.getSuradniceLatPacked();
		this.suradniceLongtPacked = ci.getSuradniceLongtPacked();
		this.okVZozname = ci.isOkVZozname();
		// obtiaznost and teren use the same getters as narocnostHladanie and narocnostTeren, and
		// krajinaAStatTxt uses the same one as krajinaTxt, so each pair holds equal values.
		this.obtiaznost = ci.getDifficulty();
		this.teren = ci.getTerrain();
		this.krajinaTxt = ci.getCountryTxt();
		this.krajinaAStatTxt = ci.getCountryTxt();
		this.vzdialenostKM = ci.getVzdialenostKM();
		this.smerTxt = ci.getSmerTxt();
		this.menoCacheTxt = ci.getMenoCacheTxt();
		this.typSkratenyTxt = ci.getTypSkratenyTxt();
		this.typSrc = ci.getTypeSrc();
		// The small size icon is built here, at size 18 and aligned left, so listing it needs no
		// loaded Geocache.
		this.velkostImgSmall = ci.getSizeImg(18, "left");
		this.napovedaTxt = ci.getHint();
		this.lat = ci.getLat();
		this.lon = ci.getLon();
		
		super.setItem(ci);
	}

	/**
	 * Casts the stored item back to Geocache. Returns null between unload and the next load.
	 */
	public Geocache getItem()
	{
		return (Geocache)super.getItem();
	}
	
	public String getSuradniceLatPacked()
	{
		return this.suradniceLatPacked;
	}
	
	public String getSuradniceLongtPacked()
	{
		return this.suradniceLongtPacked;
	}

	public String getAutorTxt()
	{
		return autorTxt;
	}

	public String getMenoListTxt()
	{
		return menoListTxt;
	}

	public String getNaposledyTxt()
	{
		return naposledyTxt;
	}

	public Date getNaposledyZLogov()
	{
		return naposledyZLogov;
	}

	public float getNarocnostHladanie()
	{
		return narocnostHladanie;
	}

	public float getNarocnostTeren()
	{
		return narocnostTeren;
	}

	public String getStatTxt()
	{
		return statTxt;
	}

	public String getStatus()
	{
		return status;
	}

	public String getSuradniceTxtNice()
	{
		return suradniceTxtNice;
	}

	public String getTypTxt()
	{
		return typTxt;
	}

	public String getVelkostTxt()
	{
		return velkostTxt;
	}

	public String getWptTxt()
	{
		return wptTxt;
	}

	public Date getZalozena()
	{
		return zalozena;
	}

	public String getZalozenaTxt()
	{
		return this.zalozenaTxt;
	}

	public boolean isMojaCache()
	{
		return mojaCache;
	}

	public boolean isNajdeneMnou()
	{
		return najdeneMnou;
	}

	public boolean wasParsed()
	{
		return parsed;
	}
	
	/**
	 * Marks only this copy as unparsed, with status set to *; the Geocache itself is not changed.
	 */
	public void cleanParsed()
	{
		this.status = "*";
		parsed = false;
	}

	public boolean wasParseError()
	{
		return parseError;
	}

	public String getKrajinaTxt()
	{
		return krajinaTxt;
	}

	public String getKrajinaAStatTxt()
	{
		return krajinaAStatTxt;
	}

	public float getObtiaznost()
	{
		return obtiaznost;
	}

	public boolean isOkVZozname()
	{
		return okVZozname;
	}

	public float getTeren()
	{
		return teren;
	}

	public float getVzdialenostKM()
	{
		return vzdialenostKM;
	}
	
	public String getSmerTxt()
	{
		return smerTxt;
	}

	public String getMenoCacheTxt()
	{
		return menoCacheTxt;
	}

	public String getNapovedaTxt()
	{
		return napovedaTxt;
	}
	
	public String getTypSkratenyTxt()
	{
		return typSkratenyTxt;
	}

	public String getTypSrc()
	{
		return typSrc;
	}
	
	public String getVelkostImgSmall()
	{
		return this.velkostImgSmall;
	}
	
	public double getLat()
	{
		return this.lat;
	}
	
	public double getLon()
	{
		return this.lon;
	}
}
