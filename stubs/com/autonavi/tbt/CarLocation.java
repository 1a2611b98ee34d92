// Stand-in for the navigation engine frame's car location: the fields the engine sets.
package com.autonavi.tbt;

public class CarLocation {
	public int m_CarDir;
	public double m_Latitude;
	public double m_Longitude;
	public int m_Speed;
	public int m_MatchStatus;
}
