package com.baidu.mapapi.map;

import static org.junit.Assert.assertEquals;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import org.junit.Test;

/**
 * The map stand-in's computed rules: haversine distance and a projection whose two directions undo
 * each other.
 */
public class ProjectionTest {

	@Test
	public void distanceBeijingShanghai() {
		double d = DistanceUtil.getDistance(new LatLng(39.9042, 116.4074), new LatLng(31.2304, 121.4737));
		assertEquals(1067000, d, 10670);
	}

	@Test
	public void screenLocationRoundTrip() {
		Projection projection = new Projection(new LatLng(39.915, 116.404), 16f, 480, 800);
		LatLng p = new LatLng(39.9181, 116.3972);
		LatLng back = projection.fromScreenLocation(projection.toScreenLocation(p));
		// One pixel at zoom 16 is under 2.5 m, about 0.00003 degrees.
		assertEquals(p.latitude, back.latitude, 0.00003);
		assertEquals(p.longitude, back.longitude, 0.00003);
		assertEquals(240, projection.toScreenLocation(new LatLng(39.915, 116.404)).x);
	}
}
