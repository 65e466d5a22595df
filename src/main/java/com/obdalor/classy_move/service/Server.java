/*
 * Mutable holder for one stored PC: name, code, login, password, address and an online flag. All
 * are set in the constructor, and every field except code has a setter.
 */
package com.obdalor.classy_move.service;

public class Server {

	private String name;
	private String code;
	private String login;
	private String password;
	private String ipAdress;
	/**
	 * Holds whatever the caller passes; nothing here checks reachability.
	 */
	private boolean online;

	public Server(String name, String code, String login, String password, String ipAdress, boolean online) {
		this.name = name;
		this.code = code;
		this.login = login;
		this.password = password;
		this.ipAdress = ipAdress;
		this.online = online;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * With no setter, code stays as it was built.
	 */
	public String getCode() {
		return code;
	}

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getIpAdress() {
		return ipAdress;
	}

	public void setIpAdress(String ipAdress) {
		this.ipAdress = ipAdress;
	}

	public boolean isOnline() {
		return online;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}
}
