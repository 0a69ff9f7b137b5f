/*
 * Sorts beacons by signal strength, strongest first. Beacons with equal RSSI are ordered by
 * proximity UUID, then by major, then by minor, all ascending.
 */
package fensaro.panzhou.xg.ibeacon;

import com.prilarex.aprilbrothersdk.Beacon;

import java.util.Comparator;

/**
 * 信号强度的比较器 降序(从大到小)排列
 */
public class ComparatorBeaconByRssi implements Comparator<Beacon>{

	@Override
	public int compare(Beacon lhs, Beacon rhs) {
		int result;
		if(lhs.getRssi()==rhs.getRssi()){
			result=lhs.getProximityUUID().compareTo(rhs.getProximityUUID());
			if(result==0){
				if(lhs.getMajor()==rhs.getMajor()){
					if(lhs.getMinor()==rhs.getMinor()){
						result=0;
					}else{
						result=lhs.getMinor()-rhs.getMinor();
					}
				}else{
					result=lhs.getMajor()-rhs.getMajor();
				}
			}
		}else{
			// A negative result puts lhs first, so lhs RSSI -60 against rhs -70 gives -70-(-60) =
			// -10, and the stronger -60 comes first.
			result=rhs.getRssi()-lhs.getRssi();
		}
		return result;
	}

}
