/*
 * Downloads one file from a peer over TCP port 9099 on its own thread and records progress on a
 * DownloadTask. run connects first, then sendRequest writes one serialized request holding the
 * remote path and the task's byte counts. receiveFile then reads length-prefixed packets into a
 * temporary file until a packet typed 163 arrives. Progress and outcome live on the task:
 * bytesDone, output and an atomic status. That status is set to 165 on every failure, and a value
 * of 162 is read as a request to stop.
 */
package com.app.transfer;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Arrays;

public class DownloadClient extends StoppableThread {
	/**
	 * Holds the 4-byte length prefix and the whole packet after it, so an incoming packet must fit
	 * in 16380 bytes.
	 */
	private byte[] buffer; 
	private Socket socket;
	private DownloadTask task;
	private TransferListener listener;
	public DownloadClient(DownloadTask task , TransferListener listener) {
		this.task = task;
		this.listener = listener;
		this.buffer = new byte[16 * 1024];
	}

	public short sendRequest(Socket socket) {
		ByteArrayOutputStream bytesOutput = new ByteArrayOutputStream();
		DataOutputStream dataOutput = new DataOutputStream(bytesOutput);
		try {
			dataOutput.writeUTF(task.filePath);
			dataOutput.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Packet pkt = new Packet();
		pkt.version = 1;
		pkt.type = 160;
		pkt.command = 101;
		pkt.broadcast = true;
		pkt.dataLength = bytesOutput.toByteArray().length;
		pkt.data = bytesOutput.toByteArray();
		// pkt.length carries the offset to resume from and pkt.position the expected size, and
		// UploadHandler takes length as the first byte to send.
		pkt.length = task.bytesDone;
		pkt.position = task.totalBytes;
		pkt.address = task.ownerIp; 
		byte[] outdata = CacheUtil.serialize(pkt);

		try {
			BufferedOutputStream output = new BufferedOutputStream(socket.getOutputStream());
			output.write(outdata);
			output.flush();
		} catch (IOException e) {
			e.printStackTrace();
			// A failed write returns 152 without touching the task status, and run ignores this
			// result either way.
			return 152;
		}
		try {
			dataOutput.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}

	public short receiveFile(Socket socket) 
	{
		short status = 0;
		InputStream input;
		try {
			input = socket.getInputStream();
			while (!stopRequested.get()) {
				if (task.status.get() == 162) {
					if (null != task.output) {
						task.output.close();
						task.output = null;
					}
					break;
				}
				Arrays.fill(buffer, (byte) 0);
				// Each frame starts with a 4-byte length, and a short read gets one more read for
				// the missing prefix bytes.
				int binput = input.read(buffer, 0, 4);
				if (binput > -1) {
					if (binput < 4) {
						int offset = binput;
						int needRead = 4 - binput;
						int receivedBytes = 0;
						receivedBytes = input.read(buffer, offset, needRead);
						if (receivedBytes <= -1) {
							if (null != task.output) {
								task.output.close();
								task.output = null;
							}
							task.status.set(165);
							break;
						}
					}
					int len = CacheUtil.readInt(buffer, 0);
					int offset2 = 4;
					int needRead2 = len;
					int receivedBytes = 0;
					receivedBytes = input.read(buffer, offset2, needRead2);
					if (receivedBytes <= -1) {
						if (null != task.output) {
							task.output.close();
							task.output = null;
						}
						task.status.set(165);
						break;
					}
					// Reads repeat until all len bytes sit after the prefix. A status of 162 ends
					// the loop early, and -1 marks the task 165.
					while ((needRead2 - receivedBytes) > 0) {
						if (task.status.get() == 162) {
							if (null != task.output) {
								task.output.close();
								task.output = null;
							}
							break;
						}
						offset2 += receivedBytes;
						needRead2 -= receivedBytes;
						receivedBytes = input.read(buffer, offset2, needRead2);
						if (receivedBytes > -1) 
						{
							continue;
						} 
						else 
						{
							if (null != task.output) 
							{
								task.output.close();
								task.output = null;
							}
							task.status.set(165);
							break;
						}
					}
					// a packet cut short by a stop or a closed connection is not written
					if ((needRead2 - receivedBytes) > 0) {
						break;
					}
					Packet pkt =CacheUtil.parsePacket(buffer);

					ByteArrayInputStream bytesInput = new ByteArrayInputStream(pkt.data);
					DataInputStream dataInput = new DataInputStream(bytesInput);
					try {
						// The payload is the remote path, which is skipped, then an int length and
						// that many data bytes.
						dataInput.readUTF();
						len = dataInput.readInt();
						byte[] data = new byte[len];
						dataInput.read(data, 0, len);
						// data is written to a temporary file that is renamed once the last packet arrives
						String tempname = (new StringBuilder(task.localPath)).append("!").toString();
						String oldname = task.localPath;
						if (null == task.output) {
							task.output = new RandomAccessFile(tempname, "rw");
						}
						// Writes at the packet's own offset, so for a localPath of a.bin the bytes
						// go into a.bin! at pkt.length.
						task.output.seek(pkt.length);
						task.output.write(data, 0, len);
						// bytesDone records the start of the last written chunk, not its end, so a
						// resumed request asks for that chunk again.
						task.bytesDone = pkt.length;
						// The final chunk closes the file, sets bytesDone to the full size from
						// pkt.position and renames a.bin! to a.bin.
						if (pkt.type == 163) {
							task.output.close();
							task.status.set(163);
							task.output = null;
							task.bytesDone = pkt.position;
							File file2 = new File(tempname);
							file2.renameTo(new File(oldname));
							break;
						}
					} catch (IOException e) {
						e.printStackTrace();
						task.status.set(165);
						break;
					}
				} else {
					if (null != task.output) {
						task.output.close();
						task.output = null;
					}
					task.status.set(165);
					break;
				}

			}

		} catch (IOException e) {
			e.printStackTrace();
			task.status.set(165);
			return 152;
		}

		System.out.println("接收文件完成");
		// Returns 0 whether the file completed, was stopped or hit a read failure, and only an
		// IOException outside the payload parsing returns 152.
		return status;
	}

	@Override
	public void run() {
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		try {
			socket = new Socket(task.ownerIp, 9099);
			socket.setSendBufferSize(655360);
			socket.setReceiveBufferSize(655360);
		} catch (UnknownHostException e) {
			e.printStackTrace();
			// Only an unknown host is reported to the listener, and other connect failures just
			// set the task status.
			listener.onStatusChange((short) 153, task);
			task.status.set(165);
			return;
		} catch (IOException e) {
			e.printStackTrace();
			task.status.set(165);
			return;
		}
		sendRequest(socket);
		receiveFile(socket);
		try {
			socket.close();
			// an error or a stop request leaves receiveFile with the file still open
			if (null != task.output) {
				task.output.close();
				task.output = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		System.out.println("关闭文件传输入.");
	}

}
