package com.soltelio.faxinshe.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.soltelio.faxinshe.R;
import com.soltelio.faxinshe.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：赚钱秘笈界面
 */

public class MoneySecretActivity extends BaseActivity {
    ImageView back;

    ListView moneysecretlist;

    Adapter adapter = new Adapter();

    List<DataBean> allDataBean = new ArrayList<DataBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_secret);
        initview();
    }

    @Override
    public void findviewWithId() {
        back = (ImageView) findViewById(R.id.back);
        moneysecretlist = (ListView) findViewById(R.id.moneysecretlist);
    }

    @Override
    public void initListener() {
        back.setOnClickListener(this);
    }

    @Override
    public void initdata() {
        DataBean dataBean1 = new DataBean();
        dataBean1.title = "常见问题";
        dataBean1.text = "1、你们这个兼职是真的吗，靠谱吗？\n" +
                "回答：请问亲，如果我说是真的，靠谱，你就会信吗，请记住，骗子是不会告诉你自己是骗子。平台就是为解决商家和刷手的信任而存在的，我们平台的大门随时为你敞开，欢迎了解咨询。\n" +
                "2、每天可以挣多少钱啊？\n" +
                "回答：亲，这个真没有人能给你保证，一单按5-20元计算，完成一单需要20-40分钟左右，取决于你有多少符合要求的刷手号，当然还是你要认真做，平台目前有抢单模式和自动派单模式，非常智能，只要你用心做每月赚个2000不难，邀请机制也很健全，如果你粉丝多，那一个月也许能赚个2万呢！\n" +
                "3、智能化平台和传统模式有什么区别？\n" +
                "回答：传统模式刷手和商家都需要花很多时间精力去寻找对方，而且资金风险也比较大，很多被骗的个案。平台专业专注的运营，拥有大量商家和刷手，让你不需要到处找任务，智能化平台更好的解决了刷手和商家之间的信任问题，并且担保了资金的安全，可在平台随时提现！\n" +
                "4、资金安全吗,佣金如何给付？\n" +
                "回答：亲，这个你不用担心，咱们是信誉平台，安全当然是有保障的。任务本金是由商家在你完成任务后24小时内返还至你所提供的账户内，平台会监督。佣金则根据商家任务要求完成后发放至你平台余额，可随时提现！\n" +
                "4、我不会操作怎么办？\n" +
                "回答：亲，平台客服会有相关的培训来教你操作的，包教包会，做任务很简单，就和你平时正常购物一样，只要认真按照平台规则和商家要求去完成任务就可以了！";

        DataBean dataBean2 = new DataBean();
        dataBean2.title = "刷单流程";
        dataBean2.text = "刷单就是模拟真实购物的方式进行商品购买，然后在进行虚假的发货操作的一种行为。所以在真实购物过程中你涉及到的内容都是刷单所必备的内容。首先想要刷单就要多准备一些淘宝号，专门用于刷单。而且这些号不能和大号有任何的关联，例如不能再同一台电脑或手机上登录；不能再同一个IP下反复操作购买同一款产品等等；不能相互之间进行转账交易。\n" +
                "刷单流程：\n" +
                "1、下载发薪社，注册完善信息。\n" +
                "2、准备好3星以上、淘龄一年以上的淘宝账号及对应的支付宝账号。\n" +
                "3、多个淘宝、支付宝号不能登录在同一手机操作，关闭WIFI，使用流量，关闭手机设置里淘宝的定位权限（否则很容易变成黑号）\n" +
                "4、根据要求通过不同的流量入口进入到宝贝的详情页面，货比三家->随便点开三个其他店的宝贝页面，浏览一分钟；进店、浏览主宝贝五分钟 ；随便再点开一两个店内其他宝贝，各浏览三分钟，收藏宝贝、收藏店铺。（完全模拟真实购物流程）\n" +
                "5、根据商家要求是否需要旺旺交流，与卖家的交谈应该不少于10句话。\n" +
                "6、拍下宝贝、付款、评价都与真实的交易没有什么区别。\n" +
                "7、返款 ：拍下后用同一人的支付宝付款（禁止他人代付），付款截图上传平台，任务完成后就可以收这一单的本佣了，商家和平台会按照你提交的收款方式给你打款。\n" +
                "8、好评 ：有物流信息的，等物流签收后再确认收货，没有物流信息的，3-5天确认收货。给5星15字以上好评，自由发挥或按商家要求好评。";

        DataBean dataBean3 = new DataBean();
        dataBean3.title = "赚钱秘籍1";
        dataBean3.text = "1、发动自身资源，多多邀请刷手和商家吧，他们每完成一单你都有提成奖励，这个就是睡后收入，甚至比你做任务还赚得多呢。\n" +
                "2、保证账号的安全，以免成为黑号被全网抵制，这是互利共赢的事，只有你的号安全商家才会给你任务，不要贪图一时省事忽略了规则，职业素养和道德才是赚钱利器。\n" +
                "3、不能让他人代付，这样容易被查，不要同一手机登录多个淘宝号，这样号也很快废了。\n" +
                "4、做任务时关闭WIFI，关闭手机设置里电商平台的定位权限，使用数据流量去完成任务。\n" +
                "5、多做浏览加购单，虽然佣金低，但可提高账号的信用值，便于以后抢到高佣金任务。\n" +
                "6、完全配合商家要求流程进行任务，比如确认收货、好评、追评，提高你的信用值。";

        DataBean dataBean4 = new DataBean();
        dataBean4.title = "赚钱秘籍2";
        dataBean4.text = "1、首先作为一个刷手必须拥有多个刷手号，一般要求为：3星以上、淘龄一年以上的淘宝账号及对应的支付宝账号　　\n" +
                "2、刷手在进行刷单操作时必须进行的内容就是货比三家。要假装对比每家的产品，因为我们平常买东西也是会对比的，刷单也是要对比一下的。假如我们找到了卖家的店铺直接进去购买的话会被淘宝检查系统检测到是在刷单，这样的话是对卖家的店铺是不利的。所以，我们要货比三家，意思就是告诉淘宝系统我们正在对比产品，意思就是迷惑淘宝，让淘宝检测不出我们是刷单的。\n" +
                "3、必须按照大家平时正常购物的习惯进行任务商品浏览。总之从头到尾都是要按照正常购物的流程去完成。如果正常在淘宝买东西的话大部分人首先会看一下评论，然后再去看一下交易量，再然后会看一下产品介绍里面的介绍，这样淘宝就以为大家是正常购物而不是在刷单。\n" +
                "4、进行商品收藏、店铺收藏、加入购物车，从购物车内进行交易。收藏是什么意思我想大家都很清楚的，比如大家喜欢上了一个产品就会把他收藏下来方便下一次购买。再就是收藏店铺了，收藏店铺对卖家的店铺排名是有好处的，所以卖家一般都会要求刷手收藏宝贝以及店铺的。\n" +
                "5、刷手需要和卖家客服进行一定程度的假聊。其实也不叫假聊，虽然大家自己知道是刷单但是客服不一定知道大家是刷单人员，所以必须进行真正的聊天，按照正常的购物习惯来和客服了解一些商品信息，比如问问质量、售后、快递、到货时间等等，这样就可以让淘宝分不清楚我们是在刷单了。\n" +
                "6、提交订单和收货确认以及评价。一定要跟踪订单的物流信息只有到货了才能确认收货，而不是随便什么时候都能确认收货的，同时提交评价可以晚一点，也不用每单都是及时的确认收货和评价，平时大家购物的时候肯定不是这样的，有的卖家已经规范好了大家的确认收货时间和评价内容，大家按照要求进行提交即可。";
        allDataBean.add(dataBean1);
        allDataBean.add(dataBean2);
        allDataBean.add(dataBean3);
        allDataBean.add(dataBean4);
        moneysecretlist.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.back:
                finish();
                break;
        }
    }

    class Adapter extends BaseAdapter {

        @Override
        public int getCount() {
            return allDataBean.size();
        }

        @Override
        public Object getItem(int position) {
            return allDataBean.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(MoneySecretActivity.this).inflate(
                        R.layout.item_moneysecret, null);
                holder.item_moneysecret_layout = (LinearLayout) convertView
                        .findViewById(R.id.item_moneysecret_layout);
                holder.item_moneysecret_title = (TextView) convertView
                        .findViewById(R.id.item_moneysecret_title);
                holder.item_moneysecret_img = (ImageView) convertView
                        .findViewById(R.id.item_moneysecret_img);
                holder.item_moneysecret_text = (TextView) convertView
                        .findViewById(R.id.item_moneysecret_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final DataBean bean = allDataBean.get(position);
            holder.item_moneysecret_title.setText("" + bean.title);
            holder.item_moneysecret_text.setText("" + bean.text);
            if (bean.show) {
                holder.item_moneysecret_text.setVisibility(View.VISIBLE);
                holder.item_moneysecret_img.setImageResource(R.drawable.up_153);
            } else {
                holder.item_moneysecret_text.setVisibility(View.GONE);
                holder.item_moneysecret_img.setImageResource(R.drawable.down_153);
            }
            holder.item_moneysecret_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bean.show) {
                        bean.show = false;
                    } else {
                        bean.show = true;
                    }
                    Adapter.this.notifyDataSetChanged();
                }
            });
            return convertView;
        }

        class ViewHolder {
            LinearLayout item_moneysecret_layout;

            TextView item_moneysecret_title;

            ImageView item_moneysecret_img;

            TextView item_moneysecret_text;
        }
    }

    class DataBean {
        String title;

        String text;

        boolean show;
    }
}
