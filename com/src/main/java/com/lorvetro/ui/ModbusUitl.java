/*
 * Reads and writes PLC registers over Modbus TCP and drives the station's shared state in
 * MesClient from them. getData and getDataBatch each open a jlibmodbus master, read holding
 * registers and disconnect in finally. getParamData, given an iot-communication ModbusTcp,
 * advances MesClient.tjFlag from 1 to 2 to 3 on a device status register. On the way it loads tool
 * lives through getToolLife and getLife, and it sends the quality result once at state 3.
 * changeEnable and getEnable write and read an enable register.
 */
package com.lorvetro.ui;

import com.github.xingshuangs.iot.common.buff.EByteBuffFormat;
import com.github.xingshuangs.iot.protocol.modbus.service.ModbusTcp;
import com.intelligt.modbus.jlibmodbus.Modbus;
import com.intelligt.modbus.jlibmodbus.exception.ModbusIOException;
import com.intelligt.modbus.jlibmodbus.exception.ModbusNumberException;
import com.intelligt.modbus.jlibmodbus.exception.ModbusProtocolException;
import com.intelligt.modbus.jlibmodbus.master.ModbusMaster;
import com.intelligt.modbus.jlibmodbus.master.ModbusMasterFactory;
import com.intelligt.modbus.jlibmodbus.tcp.TcpParameters;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModbusUitl {
    public final static Logger log= LoggerFactory.getLogger(ModbusUitl.class);

    /**
     * Returns the read values in register order. Modbus errors are printed and give an empty list,
     * a failed host lookup also gives an empty list, and runtime exceptions are rethrown.
     */
    public static List getData(int slaveId, int offset, int quantity){

        List<Integer> list=new ArrayList<Integer>();
        try {
            TcpParameters tcpParameters = new TcpParameters();
            //tcp.ip
            InetAddress adress = InetAddress.getByName("127.0.0.1");
            tcpParameters.setHost(adress);
            //长连接保持
            tcpParameters.setKeepAlive(true);
            //端口
            tcpParameters.setPort(Modbus.TCP_PORT);
            //创建modbus主进站连接
            ModbusMaster master = ModbusMasterFactory.createModbusMasterTCP(tcpParameters);
            Modbus.setAutoIncrementTransactionId(true);
            try {
                if (!master.isConnected()) {
                    master.connect();
                }

                int[] registerValues = master.readHoldingRegisters(slaveId, offset, quantity);
                // Print out the values
                for (int value : registerValues) {
                    list.add(value);
                    // offset is advanced only to label the printed address; the read already used
                    // its original value.
                    System.out.println("Address: " + (offset++) + ", Value: " + value);
                }

            } catch (ModbusProtocolException e) {
                e.printStackTrace();
            } catch (ModbusNumberException e) {
                e.printStackTrace();
            } catch (ModbusIOException e) {
                e.printStackTrace();
            } finally {
                try {
                    master.disconnect();
                } catch (ModbusIOException e) {
                    e.printStackTrace();
                }
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Reads 20 blocks and appends two values per block, 40 in all when every read succeeds. After
     * a Modbus error, the list holds only the pairs read so far.
     */
    public static List getDataBatch(int slaveId, int quantity){
        List<Integer> list=new ArrayList<Integer>();
        try {
            TcpParameters tcpParameters = new TcpParameters();
            //tcp.ip
            InetAddress adress = InetAddress.getByName(MesClient.modbus_ip);
            tcpParameters.setHost(adress);
            //长连接保持
            tcpParameters.setKeepAlive(true);
            //端口
            tcpParameters.setPort(Modbus.TCP_PORT);
            //创建modbus主进站连接
            ModbusMaster master = ModbusMasterFactory.createModbusMasterTCP(tcpParameters);
            Modbus.setAutoIncrementTransactionId(true);
            try {
                if (!master.isConnected()) {
                    master.connect();
                }
                Integer ll=20;
                for(int i=1;i<=ll;i++) {
                    // The word offset is doubled: i=1 gives (2100+10+3)*2 = 4226, and i=20 gives
                    // 4606.
                    int offset=(2100+i*10+3)*2;
                    int[] registerValues = master.readHoldingRegisters(slaveId, offset, quantity);
                    if (registerValues.equals("") && registerValues.length <= 0) {
                        System.out.println("---------");
                        list.add(0);
                        list.add(0);
                    } else {
                        // quantity must be at least 4, or indexing throws a runtime exception that
                        // the outer catch rethrows after the finally disconnects. Each pair is
                        // register 3 minus register 1, then register 1.
                        list.add(registerValues[3] - registerValues[1]);
                        list.add(registerValues[1]);
                    }
                }

            } catch (ModbusProtocolException e) {
                e.printStackTrace();
            } catch (ModbusNumberException e) {
                e.printStackTrace();
            } catch (ModbusIOException e) {
                e.printStackTrace();
            } finally {
                try {
                    master.disconnect();
                } catch (ModbusIOException e) {
                    e.printStackTrace();
                }
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Each state step runs at most once per call, and later checks see the updated flag. So one
     * call can go from 2 to 3 and straight on to sending. Any exception is printed and leaves the
     * state where it stopped.
     */
    public static void getParamData(ModbusTcp modbusTcp){


        try {
            Integer deviceStatus=modbusTcp.readInt32(30002, EByteBuffFormat.DC_BA);
            log.info(MesClient.product_sn.getText()+":\u951f\u501f\u5907\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u72b6\u6001\u951f\u65a4\u62f7"+deviceStatus);
            if(MesClient.tjFlag==1) {
                if(deviceStatus==1){
                    MesClient.tjFlag=2;
                    MesClient.status_menu.setText(MesClient.tjFlagText2);
                    getToolLife(modbusTcp);
                    log.info(MesClient.product_sn.getText()+":\u951f\u501f\u5907\u951f\u65a4\u62f7\u59cb\u951f\u65a4\u62f7\u951f\u65a4\u62f7");
                }else{
                    // While still waiting at state 1, a set enable register is cleared. A failed
                    // read makes getEnable return -1, which skips the write.
                    int qdstatus=ModbusUitl.getEnable(modbusTcp);
                    if(qdstatus==1) {
                        log.info(MesClient.product_sn.getText()+":\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u501f\u5907\u951f\u65a4\u62f7\u951f\u65a4\u62f7");
                        ModbusUitl.changeEnable(MesClient.modbusTcp, 0);
                    }
                }
            }
            if((MesClient.tjFlag==2) && deviceStatus==0){
                MesClient.tjFlag=3;
                MesClient.status_menu.setText(MesClient.tjFlagText3);
                MesClient.finish_ok_bt.setEnabled(true);
                MesClient.finish_ng_bt.setEnabled(true);
                log.info(MesClient.product_sn.getText()+":\u951f\u501f\u5907\u951f\u65a4\u62f7\u951f\u53eb\u65a4\u62f7\u951f\u65a4\u62f7");
            }
            if((MesClient.tjFlag==3) && MesClient.tjStatus==0){
                log.info(MesClient.product_sn.getText()+":\u951f\u7ed3\u4ea4\u951f\u65a4\u62f7\u951f\ufffd");
                // The flag is set before sending, so a later call does not send again, even if
                // this send fails.
                MesClient.tjStatus=1;
                Boolean ret= DataUtil.sendQuality(MesClient.nettyClient,MesClient.product_sn.getText(),"OK",MesClient.user20,MesClient.param1.getText(),MesClient.param2.getText(),MesClient.param3.getText(),MesClient.param4.getText(),MesClient.param5.getText());
                if(!ret){
                    log.info(MesClient.product_sn.getText()+":\u951f\u7ed3\u4ea4\u951f\u65a4\u62f7\u951f\u7ede\u044d\u62f7\u951f\ufffd");
                    // MyDialog is modal and shows itself in its constructor, so this call blocks
                    // until the dialog is closed.
                    MyDialog dialog= new MyDialog(MesClient.mesClientFrame, MesClient.tcTitle,MesClient.tjFlagTextErr);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Fills param1 to param8 from getLife only while smStatus is 0, then sets it to 1 when param1
     * has text. Later calls skip the reads until smStatus is set back to 0.
     */
    public static void getToolLife(ModbusTcp modbusTcp){
        try {
            if(MesClient.smStatus==0){
                MesClient.param1.setText(String.valueOf(getLife(modbusTcp,1)));
                MesClient.param2.setText(String.valueOf(getLife(modbusTcp,2)));
                MesClient.param3.setText(String.valueOf(getLife(modbusTcp,3)));
                MesClient.param4.setText(String.valueOf(getLife(modbusTcp,4)));
                MesClient.param5.setText(String.valueOf(getLife(modbusTcp,5)));
                MesClient.param6.setText(String.valueOf(getLife(modbusTcp,6)));
                MesClient.param7.setText(String.valueOf(getLife(modbusTcp,7)));
                MesClient.param8.setText(String.valueOf(getLife(modbusTcp,8)));
                if(!MesClient.param1.getText().isEmpty()){
                    MesClient.smStatus=1;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads a 32-bit value in DC_BA byte order at (150+i)*2; for example, i=1 gives 302 and i=8
     * gives 316. A failed read returns 0, the same as a real zero.
     */
    public static Integer getLife(ModbusTcp modbusTcp,Integer i){
        try {
            Integer st=150;
            return modbusTcp.readInt32((st+i)*2, EByteBuffFormat.DC_BA);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Writes 1 only when ret equals 1; any other value writes 0. A null ret fails on unboxing
     * inside the try and returns false.
     */
    public static Boolean changeEnable(ModbusTcp modbusTcp,Integer ret){
        try {
            modbusTcp.writeInt32(30000,(ret==1)?1:0, EByteBuffFormat.DC_BA);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    /**
     * Returns -1 on a failed read, which callers comparing with 1 treat as not enabled.
     */
    public static Integer getEnable(ModbusTcp modbusTcp){
        try {
            return modbusTcp.readInt32(30000, EByteBuffFormat.DC_BA);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

}
