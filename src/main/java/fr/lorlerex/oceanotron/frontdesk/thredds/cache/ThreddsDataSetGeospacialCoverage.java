/*
 * Holds the spatial extent of one catalog dataset as a start, a size and a unit label for each of
 * three axes; ThreddsCache fills it from the dataset's Y, X and Z ranges and the first axis of
 * each CRS.
 */
package fr.lorlerex.oceanotron.frontdesk.thredds.cache;

public class ThreddsDataSetGeospacialCoverage {

	/**
	 * North-south: the start is the Y minimum and the size is the absolute Y range.
	 */
	private Double northsouthStart;
	private Double northsouthSize;
	private String northsouthUnits;

	/**
	 * East-west: the start is the X minimum after convertTo360, and the size is the absolute range
	 * of the unconverted X bounds.
	 */
	private Double eastwestStart;
	private Double eastwestSize;
	private String eastwestUnits;

	/**
	 * Up-down: the start is the Z minimum and the size is Z max minus Z min, with its sign kept.
	 */
	private Double updownStart;
	private Double updownSize;
	private String updownUnits;

	public Double getNorthsouthStart() {
		return northsouthStart;
	}

	public void setNorthsouthStart(Double northsouthStart) {
		this.northsouthStart = northsouthStart;
	}

	public Double getNorthsouthSize() {
		return northsouthSize;
	}

	public void setNorthsouthSize(Double northsouthSize) {
		this.northsouthSize = northsouthSize;
	}

	public String getNorthsouthUnits() {
		return northsouthUnits;
	}

	public void setNorthsouthUnits(String northsouthUnits) {
		this.northsouthUnits = northsouthUnits;
	}

	public Double getEastwestStart() {
		return eastwestStart;
	}

	public void setEastwestStart(Double eastwestStart) {
		this.eastwestStart = eastwestStart;
	}

	public Double getEastwestSize() {
		return eastwestSize;
	}

	public void setEastwestSize(Double eastwestSize) {
		this.eastwestSize = eastwestSize;
	}

	public String getEastwestUnits() {
		return eastwestUnits;
	}

	public void setEastwestUnits(String eastwestUnits) {
		this.eastwestUnits = eastwestUnits;
	}

	public Double getUpdownStart() {
		return updownStart;
	}

	public void setUpdownStart(Double updownStart) {
		this.updownStart = updownStart;
	}

	public Double getUpdownSize() {
		return updownSize;
	}

	public void setUpdownSize(Double updownSize) {
		this.updownSize = updownSize;
	}

	public String getUpdownUnits() {
		return updownUnits;
	}

	public void setUpdownUnits(String updownUnits) {
		this.updownUnits = updownUnits;
	}

}
