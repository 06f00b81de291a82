// Stand-in for the Bmob SDK's relation column type; the app only declares a field of it.
package cn.bmob.v3.datatype;

import java.io.Serializable;

public class BmobRelation implements Serializable {
}
