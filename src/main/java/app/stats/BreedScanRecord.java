package app.stats;

import com.quarinex.scanner.persisting.firestore.dbobjects.ScannedBreedInfoProperties;

import java.util.Date;

/**
 * Each object of this class contains the scan information of one specific breed. 
 */
public class BreedScanRecord {
	private final String breed;			// key of the breed
	private final Date firstScanDate;	// the day on which it was scanned for the first time 
	private int numScans;				// (total) number of scans in total
	
	public BreedScanRecord(String breed, Date firstScanDate, int numScans) {
		this.breed = breed;
		this.firstScanDate = firstScanDate;
		this.numScans = numScans;
	}
	
	// getters and setters
	public String getBreed() {
		return breed;
	}

	public Date getFirstScanDate() {
		return firstScanDate;
	}

	public int getNumScans() {
		return numScans;
	}

	/**
	 * Only the scan count can change. The key and first scan date stay fixed, so one record can be
	 * shared by several maps.
	 */
	public void incrementNumScans( ){
		numScans++;
	}
	
	public BreedScanRecord(String breed, ScannedBreedInfoProperties properties) {
		this.breed 			= breed;
		// The stored value is read as epoch milliseconds for the Date.
		this.firstScanDate 	= new Date(properties.getFirstScanDateTime());
		this.numScans 		= properties.getNumScans();
	}

}
