/*
 * Pairs a display name with an AccountCenter class, given either directly or loaded by name from a
 * package path through a new DexClassLoader whose parent is this class's loader. getAccountCenter
 * creates one instance lazily with the no-argument constructor and returns that same instance on
 * later calls. toString yields the display name, so lists of these show readable names.
 */
package com.sollera.android.sxd;

import dalvik.system.DexClassLoader;

public class AccountCenterInfo {
	
	public AccountCenterInfo(String displayName, Class accountCenterClass) {
		this.displayName_ = displayName;
		this.accountCenterClass_ = accountCenterClass;
	}
	
	public AccountCenterInfo(String displayName, String packPath, String classNames) {
		this.displayName_ = displayName;
		this.accountCenterClass_ = loadAccountCenterClassFromPath(packPath, classNames);
	}
	
	public AccountCenter getAccountCenter() throws InstantiationException, IllegalAccessException {
		if (this.accountCenter_ == null) {
			this.accountCenter_ = accountCenterClass_.newInstance();
		}
		return this.accountCenter_;
	}
	
	@Override
	public String toString() {
		return displayName_;
	}
	
	public String displayName() {
		return displayName_;
	}
	
	private AccountCenter accountCenter_;
	
	protected Class<AccountCenter> accountCenterClass_;
	public String displayName_;
	
	private static Class loadAccountCenterClassFromPath(String packagePath, String className) {
		ClassLoader dexClassLoader = getDexClassLoader(packagePath);
		try {
			return dexClassLoader.loadClass(className);
		} catch (ClassNotFoundException e) {
			// A missing class is rethrown unchecked, so the constructor declares no checked
			// exception.
			throw new RuntimeException("Another?");
		} 
	}
	
	public static DexClassLoader dexClassLoader_;
	
  private static ClassLoader getDexClassLoader(String package_path) {
       final ClassLoader myLoader = AccountCenterInfo.class.getClassLoader();
       final DexClassLoader dl = new DexClassLoader(package_path, null, null, myLoader);
       // Each load replaces the static dexClassLoader_, so it holds only the most recent loader.
       dexClassLoader_ = dl;
       
       return dl;
	}  
	
};
