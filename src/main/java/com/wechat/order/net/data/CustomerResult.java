package com.wechat.order.net.data;

import java.util.List;

/**
 * Reply of GetCustomerList / SearchCustomer: a page of customers and how many are left.
 */
public class CustomerResult extends BaseResult {
	private List<Customer> customerList;
	/**
	 * A string count of the customers after this page; "0" means none are left.
	 */
	private String remainCount;

	public List<Customer> getCustomerList() {
		return customerList;
	}

	public String getRemainCount() {
		return remainCount;
	}

	/**
	 * One customer of the store; groupName "0" normal, "1" VIP, "2" blacklist.
	 */
	public static class Customer {
		private String id;
		/**
		 * "0" normal, "1" VIP, "2" blacklist.
		 */
		private String groupName;
		private String name;
		private String updateTime;
		private String storeName;
		private String phone;
		private String address;

		public String getId() {
			return id;
		}

		public String getGroupName() {
			return groupName;
		}

		public String getName() {
			return name;
		}

		public String getUpdateTime() {
			return updateTime;
		}

		public String getStoreName() {
			return storeName;
		}

		public String getPhone() {
			return phone;
		}

		public String getAddress() {
			return address;
		}
	}
}
